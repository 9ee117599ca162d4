/*
 * Maps Customer beans to rows of the customer table, whose allowpush column holds 1 or 0. New rows
 * get their id from the base insert, and edits and single deletes match rows by that id. Reads and
 * bulk deletes select rows by username. The update method lets exceptions reach the caller, while
 * the delete methods turn them into a false result.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.bean.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerDao extends Dao {
	public CustomerDao(Context context) {
		super(context);
	}

	public void add(Customer customer) {
		ContentValues values = new ContentValues();
		values.put("username", customer.getUserName());
		values.put("name", customer.getName());
		values.put("number", customer.getNumber());
		values.put("allowpush",
				customer.allowpush() ? 1 : 0);
		// The id returned by insert, which is -1 on failure, is stored on the bean so that later
		// update and delete calls match by it.
		customer.setId(this.insert("customer", values));
	}

	/**
	 * Also rewrites username, so a customer can be moved to another user. An exception from the
	 * base update is not caught here.
	 */
	public void update(Customer customer) {
		ContentValues values = new ContentValues();
		values.put("username", customer.getUserName());
		values.put("name", customer.getName());
		values.put("number", customer.getNumber());
		values.put("allowpush",
				customer.allowpush() ? 1 : 0);
		// The getId value is turned into a String with Long.toString, which needs a primitive
		// long; a null id throws a NullPointerException before any write.
		this.update("customer", values,
				"id=?",
				new String[] { Long.toString(customer.getId()) });
	}

	public boolean delete(Customer customer) {
		boolean result = true;
		try {
			this.delete("customer",
					"id=?",
					new String[] { String.valueOf(customer.getId()) });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Removes every customer row of that username; a username with no rows still gives true.
	 */
	public boolean deleteAll(String username) {
		boolean result = true;
		try {
			this.delete("customer", "username=?",
					new String[] { username});
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public List<Customer> findAll(String username) {
		List<Customer> list = new ArrayList<Customer>();
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.query("customer", new String[] {
					"id",
					"username",
					"name",
					"number",
					"allowpush" },
					"username=?",
					new String[] { username }, null, null, null);
			while (cursor.moveToNext()) {
				Customer customer = new Customer();
				customer.setId(cursor.getLong(0));
				customer.setUserName(cursor.getString(1));
				customer.setName(cursor.getString(2));
				customer.setNumber(cursor.getString(3));
				// Any positive stored value reads back as allowed.
				customer.allowpush(cursor.getInt(4) > 0);
				list.add(customer);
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
