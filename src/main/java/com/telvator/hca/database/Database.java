/*
 * Owns the application's SQLite file and hands out readable or writable handles from one lazily
 * built SQLiteOpenHelper. The first getDb call creates the helper, which creates all five tables
 * when the file is first opened, and later calls reuse it until close releases it.
 */
package com.telvator.hca.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {
	
	private static final String DATABASE_NAME = "hca.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade has
	 * no statements, so schema changes need code there.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private DatabaseHelper dbHelper;
	private Context context;
	
	public Database(Context context){
		this.context = context;
	}
	
	public SQLiteDatabase getDb(boolean writeable){
		checkDb();
		return writeable?dbHelper.getWritableDatabase():dbHelper.getReadableDatabase();
	}

	private void checkDb() {
		// The null check is repeated inside the lock so two threads racing here still build only
		// one helper.
		if(dbHelper==null){
			synchronized (this) {
				if(dbHelper==null){
					dbHelper = new DatabaseHelper(context);
				}
			}
		}
	}
	
	public void close(){
		if(dbHelper!=null){
			dbHelper.close();
		}
	}
	
	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			this(context,DATABASE_NAME,null,DATABASE_VERSION);
		}
		
		public DatabaseHelper(Context context,String name,SQLiteDatabase.CursorFactory factory, int version) {
			super(context,name,factory,version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only when the file has no schema yet, so tables added here never reach
			// existing databases without onUpgrade. Exceptions are swallowed, so a failing
			// statement leaves the tables before it created and the rest missing.
			try {
				db.execSQL("create TABLE if not exists account([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[username] TEXT NOT NULL,[password] TEXT NOT NULL," +
						"[telephone] TEXT NULL,[birthday] INTEGER NULL,[name] TEXT NULL,[mobile] TEXT NULL)");
				db.execSQL("create TABLE if not exists customer([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[username] TEXT NOT NULL," +
						"[name] TEXT NOT NULL,[allowpush] INTEGER NOT NULL,[number] varchar(10) NOT NULL)");
				db.execSQL("create TABLE if not exists recent([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[msgtype] INTEGER NOT NULL," +
						"[msid] INTEGER NOT NULL,[topic] TEXT NULL,[msgtime] INTEGER NOT NULL,[msgtitle] TEXT NULL,[username] TEXT NOT NULL," +
						"[key] TEXT NOT NULL,[unread] INTEGER NOT NULL,[msgtext] TEXT NULL)");
				db.execSQL("create TABLE if not exists notice([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[username] TEXT NOT NULL," +
						"[msgtype] INTEGER NOT NULL,[cnttype] INTEGER NOT NULL,[msgtime] INTEGER NOT NULL,[content] TEXT NOT NULL," +
						"[unread] INTEGER NOT NULL,[topic] TEXT NOT NULL)");
				db.execSQL("create TABLE if not exists announce([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,[username] TEXT NOT NULL," +
						"[msgtype] INTEGER NOT NULL,[cnttype] INTEGER NOT NULL,[msgtime] INTEGER NOT NULL,[content] TEXT NOT NULL," +
						"[unread] INTEGER NOT NULL,[title] TEXT NOT NULL,[brief] TEXT NULL,[topic] TEXT NOT NULL)");
			} catch (Exception e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
	}

}
