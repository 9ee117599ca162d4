/*
 * Stores and reads announce rows for one username at a time. Rows come back ordered oldest to
 * newest by msgtime, either all of them or one page, and failures yield an empty or partial list.
 * The read flag is written to the unread column as 1 or 0, either for one row by id or for all
 * rows of a user. Single-row delete works by id and bulk delete by username; each write returns
 * false only when an exception is thrown.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.bean.Announce;

import java.util.ArrayList;
import java.util.List;

public class AnnounceDao extends Dao {
	public AnnounceDao(Context context) {
		super(context);
	}

	public void add(Announce announce) {
		ContentValues values = new ContentValues();
		values.put("username", announce.getUsername());
		values.put("msgtype", announce.getType());
		values.put("cnttype", announce.getContenttype());
		values.put("msgtime", announce.getTime());
		values.put("topic", announce.getTopic());
		values.put("content", announce.getContent());
		values.put("title", announce.getTitle());
		values.put("brief", announce.getBrief());
		// The unread column is given 1 when isReaded() is true and 0 otherwise, and findAll reads
		// it back the same way into isReaded.
		values.put("unread", announce.isReaded() ? 1
				: 0);
		announce.setId(this.insert("announce", values));

	}

	public List<Announce> findAll(String username) {
		List<Announce> list = new ArrayList<Announce>();
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		try {
			cursor = db.query(
					"announce",
					new String[] { "id",
							"username",
							"msgtype",
							"cnttype",
							"msgtime",
							"topic",
							"content",
							"title",
							"brief",
							"unread" },
					"username=?",
					new String[] { username }, null, null,
					"msgtime");
			while (cursor.moveToNext()) {
				Announce announce = new Announce();
				announce.setId(cursor.getLong(0));
				announce.setUsername(cursor.getString(1));
				announce.setType(cursor.getInt(2));
				announce.setContenttype(cursor.getInt(3));
				announce.setTime(cursor.getLong(4));
				announce.setTopic(cursor.getString(5));
				announce.setContent(cursor.isNull(6) ? null : cursor
						.getString(6));
				announce.setTitle(cursor.isNull(7) ? null : cursor.getString(7));
				announce.setBrief(cursor.isNull(8) ? null : cursor.getString(8));
				// Any positive value counts as read, not only 1.
				announce.isReaded(cursor.getInt(9) > 0);
				list.add(announce);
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

	public List<Announce> findAll(String username, int limit, int offset) {
		List<Announce> list = new ArrayList<Announce>();
		SQLiteDatabase db = getDb(false);
		Cursor cursor = null;
		try {
			// newest page first, then re-sorted oldest to newest
			String sql = "SELECT id,username,msgtype,cnttype,msgtime,topic,content,title,brief, unread"
					+ " FROM (SELECT * FROM announce WHERE username=? ORDER BY msgtime DESC  LIMIT "
					+ String.valueOf(limit) + " OFFSET " + offset
					+ ") ORDER BY msgtime";
			// Only the username is bound as a parameter; limit and offset are ints, so only digits
			// and a minus sign end up in the SQL text.
			cursor = db.rawQuery(sql, new String[] { username });
			while(cursor.moveToNext()){
				Announce announce = new Announce();
				announce.setId(cursor.getLong(0));
				announce.setUsername(cursor.getString(1));
				announce.setType(cursor.getInt(2));
				announce.setContenttype(cursor.getInt(3));
				announce.setTime(cursor.getLong(4));
				announce.setTopic(cursor.getString(5));
				announce.setContent(cursor.isNull(6) ? null : cursor
						.getString(6));
				announce.setTitle(cursor.isNull(7) ? null : cursor.getString(7));
				announce.setBrief(cursor.isNull(8) ? null : cursor.getString(8));
				announce.isReaded(cursor.getInt(9) > 0);
				list.add(announce);
			}
		} catch (Exception e) {
			// Unlike the other reads, this one prints the exception before returning the rows read
			// so far.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * Writes the flag to the single row whose id matches; if no row matches, nothing changes and
	 * the result is still true.
	 */
	public boolean updateUnread(Announce announce) {
		ContentValues values = new ContentValues();
		values.put("unread", announce.isReaded() ? 1 : 0);
		boolean result = true;
		try {
			this.update("announce", values, "id=?",
					new String[] { String.valueOf(announce.getId()) });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Sets the same flag on every row of that user at once.
	 */
	public boolean updateUnread(String username, boolean isreaded) {
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("unread", isreaded ? 1 : 0);
		try {
			this.update("announce", values,
					"username=?", new String[] { username });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public boolean delete(Announce announce) {
		boolean result = true;
		try {
			this.delete("announce", "id=?",
					new String[] { String.valueOf(announce.getId()) });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public boolean deleteAll(String username) {
		boolean result = true;
		try {
			this.delete("announce", "username=?",
					new String[] { username });
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

}
