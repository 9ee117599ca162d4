/*
 * Persists recent-message entries in the recent table, separated by username. add writes an entry
 * and stores its generated id on the Recent, then update, updateUnread and delete(Recent) match
 * rows by that id, and delete(username, key) matches on the key written at insert. The write
 * methods open a writable handle themselves, close it in finally, rethrow any exception and return
 * nothing.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.bean.Recent;

import java.util.ArrayList;
import java.util.List;

public class RecentDao extends Dao {

	public RecentDao(Context context) {
		super(context);
	}
	
	public List<Recent> findAll(String username){
		List<Recent> recents = new ArrayList<Recent>();
		Cursor cursor = null;
		SQLiteDatabase db = getDb(false);
		try {
			// No ORDER BY is given, so the list comes back in whatever order SQLite yields, and
			// callers needing time order have to sort by msgtime.
			cursor = db.query("recent", new String[]{"id","msgtype","msid","topic","msgtitle","msgtime","msgtext","key","username","unread"}, "username=?", 
					new String[]{username}, null, null,null);
			while(cursor.moveToNext()){
				Recent recent = new Recent();
				recent.setId(cursor.getLong(0));
				recent.setType(cursor.getInt(1));
				recent.setMessageId(cursor.getLong(2));
				recent.setTopic(cursor.isNull(3)?null:cursor.getString(3));
				recent.setTitle(cursor.getString(4));
				recent.setTime(cursor.getLong(5));
				recent.setText(cursor.getString(6));
				recent.setKey(cursor.getString(7));
				recent.setUserName(cursor.getString(8));
				recent.setUnread(cursor.getInt(9));
				recents.add(recent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		return recents;
	}
	
	/**
	 * 添加最近消息
	 * @param recent
	 */
	public void add(Recent recent){
		ContentValues values = new ContentValues();
		// msgtype and unread are put as strings, and the INTEGER column affinity makes SQLite
		// store such numeric text as integers, so findAll still reads them with getInt.
		values.put("msgtype", Integer.toString(recent.getType()));
		values.put("msid", recent.getMessageId());
		values.put("topic", recent.getTopic());
		values.put("msgtitle", recent.getTitle());
		values.put("msgtime", recent.getTime());
		values.put("msgtext", recent.getText());
		// key is written only here, because update leaves it out, so delete(username, key) keeps
		// finding the row after updates.
		values.put("key", recent.getKey());
		values.put("username", recent.getUserName());
		values.put("unread", Integer.toString(recent.getUnread()));
		recent.setId(insert("recent", values));
	}
	
	/**
	 * 删除最近消息
	 * @param recent
	 */
	public void delete(Recent recent){
		SQLiteDatabase db = getDb(true);
		String whereClause = "id = ?";
		String[] whereArgs = {Long.toString(recent.getId())};
			try {
				db.delete("recent", whereClause, whereArgs);
			} catch (Exception e) {
				// Rethrowing passes the failure to the caller, while finally still closes the
				// handle.
				throw e;
			}finally{
				db.close();
			}
	}
	
	public void delete(String username,String key){
		SQLiteDatabase db = getDb(true);
		// The brackets quote the column names, and both the user and the key must match for a row
		// to be removed.
		String whereClause = "[username]=? and [key] = ?";
		String[] whereArgs = {username,key};
			try {
				db.delete("recent", whereClause, whereArgs);
			} catch (Exception e) {
				throw e;
			}finally{
				db.close();
			}
	}
	
	/**
	 * 更新最近消息
	 * @param recent
	 */
	public void update(Recent recent){
			SQLiteDatabase database = getDb(true);
			ContentValues values = new ContentValues();
			// Every column except id and key is overwritten from the Recent, so it must carry
			// complete values, not only the changed ones.
			values.put("msgtype", Integer.toString(recent.getType()));
			values.put("msid", recent.getMessageId());
			values.put("topic", recent.getTopic());
			values.put("msgtitle", recent.getTitle());
			values.put("msgtime", recent.getTime());
			values.put("msgtext", recent.getText());
			values.put("username", recent.getUserName());
			values.put("unread", Integer.toString(recent.getUnread()));
			String whereClause = "id = ?";
			String[] whereArgs = {Long.toString(recent.getId())};
			try {
				database.update("recent", values, whereClause, whereArgs);
			} catch (Exception e) {
				throw e;
			}finally{
				database.close();
			}
	}
	
	/**
	 * 更新最近消息未读状态
	 * @param recent
	 */
	public void updateUnread(Recent recent){
		SQLiteDatabase database = getDb(true);
		ContentValues values = new ContentValues();
		// Only the unread column changes, and the rest of the row keeps its stored values.
		values.put("unread", Integer.toString(recent.getUnread()));
		String whereClause = "id = ?";
		String[] whereArgs = {Long.toString(recent.getId())};
		try {
			database.update("recent", values, whereClause, whereArgs);
		} catch (Exception e) {
			throw e;
		}finally{
			database.close();
		}
	}

}
