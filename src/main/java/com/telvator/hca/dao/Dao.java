/*
 * Base for the table DAOs: each instance owns one Database, and the insert, delete and update
 * helpers open a writable handle, do one operation and close it. Subclasses that call getDb
 * themselves must close that handle too.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.database.Database;

public abstract class Dao {

	private Database database;

	public Dao(Context context) {
		database = new Database(context);
	}

	protected SQLiteDatabase getDb(boolean writeable) {
		return database.getDb(writeable);
	}

	protected long insert(String table, ContentValues values) {
		SQLiteDatabase db = getDb(true);
		try {
			// The return value is computed before the finally block runs, so the handle is closed
			// only after the insert finishes.
			return db.insert(table, null, values);
		} catch (Exception e) {
			// Rethrows unchanged; the catch has no effect beyond letting the finally close the
			// handle first.
			throw e;
		} finally {
			db.close();
		}
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDb(true);
		try {
			// Returns the number of rows removed, which is 0 when nothing matched.
			return db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDb(true);
		try {
			return db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}
}
