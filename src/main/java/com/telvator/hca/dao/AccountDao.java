/*
 * Stores and reads rows of the account table for Account beans, through the helpers of the Dao
 * base. The add method lets the base insert and stores the row id it returns on the bean. Both
 * update and exist match rows by username, while remove matches by id. Exceptions during queries
 * are swallowed: find then gives null, findAll gives whatever rows were read so far, and exist
 * gives false.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao extends Dao {

	public AccountDao(Context context) {
		super(context);
	}

	public void add(Account account) {
		ContentValues values = new ContentValues();
		values.put("username", account.getUserName());
		values.put("password", account.getPassword());
		values.put("name", account.getName());
		values.put("mobile", account.getMobile());
		values.put("telephone", account.getTelephone());
		values.put("birthday", account.getBirthday());
		// SQLiteDatabase.insert returns -1 when the insert fails, and that -1 is then stored as
		// the id.
		account.setId(this.insert("account", values));
	}

	/**
	 * Matches the row by username, not id, and rewrites every other column, including nulls.
	 */
	public void update(Account account) {
		SQLiteDatabase db = getDb(false);
		try {
			ContentValues values = new ContentValues();
			values.put("password", account.getPassword());
			values.put("name", account.getName());
			values.put("mobile", account.getMobile());
			values.put("telephone", account.getTelephone());
			values.put("birthday", account.getBirthday());
			db.update("account", values,
					"username=?",
					new String[] { account.getUserName() });
		} catch (Exception e) {
		} finally {
			// Runs in finally, so the handle is closed even when the update throws; the exception
			// is then dropped.
			db.close();
		}
	}

	/**
	 * Returns true even when no row had that id, since the count of deleted rows from the base
	 * delete is ignored. Only an exception, which the base delete rethrows after closing, gives
	 * false.
	 */
	public boolean remove(Account account) {
		boolean result = true;
		try {
			this.delete("account", "id=?",
					new String[] { String.valueOf(account.getId()) });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean exist(String username) {
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		boolean exist = false;
		try {
			cursor = db.query("account",
					new String[] { "id" },
					"username=?",
					new String[] { username }, null, null, null);
			// A count above zero means at least one row has this username; duplicates still give
			// true.
			exist = cursor.getCount() > 0;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return exist;
	}

	public Account find(String username) {
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		Account account = null;
		try {
			cursor = db.query(
					"account",
					new String[] { "id",
							"username",
							"password",
							"name",
							"mobile",
							"telephone", "birthday" },
					"username=?",
					new String[] { username }, null, null, null);
			// Only the first matching row is read; any further rows with the same username are
			// ignored.
			if (cursor.moveToNext()) {
				account = new Account();
				account.setId(cursor.getLong(0));
				account.setUserName(cursor.getString(1));
				account.setPassword(cursor.getString(2));
				account.setName(cursor.isNull(3) ? null : cursor.getString(3));
				account.setMobile(cursor.isNull(4) ? null : cursor.getString(4));
				account.setTelephone(cursor.isNull(5) ? null : cursor.getString(5));
				// A null birthday becomes 0, because a primitive long cannot hold null.
				account.setBirthday(cursor.isNull(6) ? 0 : cursor.getLong(6));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return account;
	}

	/**
	 * Returns an empty list when the table is empty or the query throws.
	 */
	public List<Account> findAll() {
		List<Account> list = new ArrayList<Account>();
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.query(
					"account",
					new String[] { "id",
							"username",
							"password",
							"name",
							"mobile",
							"telephone", "birthday" },
					null, null, null, null, null);
			while (cursor.moveToNext()) {
				Account account = new Account();
				account.setId(cursor.getLong(0));
				account.setUserName(cursor.getString(1));
				account.setPassword(cursor.getString(2));
				account.setName(cursor.isNull(3) ? null : cursor.getString(3));
				account.setMobile(cursor.isNull(4) ? null : cursor.getString(4));
				account.setTelephone(cursor.isNull(5) ? null : cursor.getString(5));
				account.setBirthday(cursor.isNull(6) ? 0 : cursor.getLong(6));
				list.add(account);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}
}
