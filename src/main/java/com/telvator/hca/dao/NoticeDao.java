/*
 * Stores and reads rows of the notice table, keyed by username and topic, through the inherited
 * Dao helpers. add writes a Notice and copies the generated row id back into it, which
 * updateUnread(Notice) and delete(Notice) later match on. Both findAll overloads map rows in the
 * same column order and close the cursor and handle before returning. The update and delete
 * methods report an exception as false instead of throwing.
 */
package com.telvator.hca.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvator.hca.bean.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao extends Dao {

	public NoticeDao(Context context) {
		super(context);
	}
	
	/**
	 * 添加消息
	 * @param message
	 */
	public void add(Notice message){
		ContentValues values=new ContentValues();
		values.put("username", message.getUsername());
		values.put("msgtype", message.getType());
		values.put("cnttype", message.getContenttype());
		values.put("msgtime", message.getTime());
		values.put("topic", message.getTopic());
		values.put("content", message.getContent());
		// The unread column receives 1 when isReaded() is true, and the readers turn any value
		// above 0 back into isReaded(true), so a stored 1 means read.
		values.put("unread", message.isReaded()?1:0);
		// The id returned by insert is kept on the message, because updateUnread(Notice) and
		// delete(Notice) find the row by it.
		message.setId(insert("notice", values));
	}
	
	
	/**
	 * 查询消息
	 * @param username
	 * @return
	 */
	public List<Notice> findAll(String username,String number){
		List<Notice> messages=new ArrayList<Notice>();
		SQLiteDatabase db=getDb(false);
		Cursor cursor = null;
		// Any exception in the query or loop is swallowed, so callers get the notices mapped
		// before the failure, possibly an empty list, and never an exception.
		try {
			// Only rows for this username whose topic equals number are selected, sorted by
			// msgtime ascending, so the oldest notice comes first.
			cursor=db.query("notice", 
					new String[]{"id","username","msgtype","cnttype","msgtime","topic","content","unread"}, 
					"username=? AND  topic=?", new String[]{username,number}, null, null, "msgtime");
			while(cursor.moveToNext()){
				Notice msg=new Notice();
				// These getter indexes follow the column array above, so reordering that array
				// means changing every index here.
				msg.setId(cursor.getLong(0));
				msg.setUsername(cursor.getString(1));
				msg.setType(cursor.getInt(2));
				msg.setContenttype(cursor.getInt(3));
				msg.setTime(cursor.getLong(4));
				msg.setTopic(cursor.getString(5));
				msg.setContent(cursor.isNull(6)?null:cursor.getString(6));
				msg.isReaded(cursor.getInt(7)>0);
				messages.add(msg);
			}
		} catch (Exception e) {
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		return messages;
	}
	
	
	/**
	 * 查询消息  特定条数
	 * @param username
	 * @return
	 */
	public List<Notice> findAll(String username,String number,int pagesize,int page){
		List<Notice> messages=new ArrayList<Notice>();
		SQLiteDatabase db=getDb(false);
		Cursor cursor = null;
		try {
			// The inner query takes the newest pagesize rows after skipping page rows, so page is
			// a row count. With pagesize 20 and page 40 it returns the 41st to 60th newest
			// notices.
			// The outer ORDER BY puts that slice back in ascending msgtime, so the list reads
			// oldest to newest like the unpaged findAll.
			String sql="SELECT id,username,msgtype,cnttype,msgtime,topic,content,unread FROM (SELECT * FROM notice WHERE username=? AND topic=? ORDER BY msgtime DESC " +
					" LIMIT "+pagesize+" OFFSET "+page+") ORDER BY msgtime";
			// Only username and number are bound as arguments, while pagesize and page are int
			// values joined into the SQL text.
			cursor=db.rawQuery(sql,new String[]{username,number});
			while(cursor.moveToNext()){
				Notice msg=new Notice();
				msg.setId(cursor.getLong(0));
				msg.setUsername(cursor.getString(1));
				msg.setType(cursor.getInt(2));
				msg.setContenttype(cursor.getInt(3));
				msg.setTime(cursor.getLong(4));
				msg.setTopic(cursor.getString(5));
				msg.setContent(cursor.isNull(6)?null:cursor.getString(6));
				msg.isReaded(cursor.getInt(7)>0);
				messages.add(msg);
			}
		} catch (Exception e) {
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			db.close();
		}
		return messages;
	}
	
	/**
	 * 更新消息是否读取状态
	 * @param notice
	 */
	public boolean updateUnread(Notice notice){
		ContentValues values=new ContentValues();
		values.put("unread", notice.isReaded()?1:0);
		boolean flag = true;
		try {
			// The row is matched by the id that add set on the Notice. flag turns false only if
			// update throws, so matching zero rows still returns true.
			update("notice", values, "id=?", new String[]{String.valueOf(notice.getId())});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 更新消息是否读取状态
	 * @param number
	 * @param username
	 */
	public boolean updateUnread(String username,String number,boolean isreaded){
		ContentValues values=new ContentValues();
		values.put("unread", isreaded?1:0);
		boolean flag = true;
		try {
			// Every notice of this user and topic gets the same value in one statement, and true
			// means no exception, not that any row changed.
			update("notice", values, "username=? AND topic=?", new String[]{username,number});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	
	/**
	 * 删除消息
	 * @param message
	 */
	public boolean delete(Notice message){
		boolean flag = true;
		try {
			delete("notice", "id=?", new String[]{String.valueOf(message.getId())});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 删除所有消息
	 * @param username
	 * @return
	 */
	public boolean deleteAll(String username){
		boolean flag = true;
		try {
			// Removes the user's notices across all topics, while the overload below limits the
			// delete to one topic.
			delete("notice", "username=?", new String[]{username});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	public boolean deleteAll(String username,String number){
		boolean flag = true;
		try {
			delete("notice", "username=? AND topic=?", new String[]{username,number});
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

}
