/*
 * Keeps conversation summaries per user id and contact id in a local SQLite table: the last
 * message, its type and time, and an unread count. Each public method opens a database through the
 * inner helper, runs its statement and closes it. save is the upsert path: it checks for an
 * existing uid and sid row, then updates or inserts on the same connection. insert always adds a
 * new row. getAll lists one user's sessions, newest first by time.
 */
package com.norvelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvelia.bean.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionDB
{
	/**
	 * Opens session.db and creates tb_session on first access.
	 */
	private DBHelper helper;

	private static final String TABLE_NAME = "tb_session";
	private static final String _ID = "_id"; // 数据库id

	private static final String ITEM_UID = "uid"; // 当前用户id
	private static final String ITEM_SID = "sid"; // 交互联系人id
	private static final String ITEM_NAME = "name"; // 交互联系人姓名
	private static final String ITEM_IMG = "img"; // 交互联系人头像
	private static final String ITEM_MSG = "msg"; // 最后一条消息
	private static final String ITEM_TYPE = "type"; // 最后一条消息类型
	private static final String ITEM_TIME = "time"; // 最后一条消息收发时间
	private static final String ITEM_UNREAD = "unread"; // 未读消息数量

	public SessionDB(Context context)
	{
		helper = new DBHelper(context);
	}

	public void insert(Session data)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Adds a row without checking for an existing uid and sid pair; save is the path that
		// checks first.
		db.insert(TABLE_NAME, null, toContentValues(data));
		db.close();
	}
	
	public void delete(String uid, String sid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {uid, sid});
		db.close();
	}
	
	public void delete(String uid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every session of the given user and leaves other users' rows.
		db.delete(TABLE_NAME, ITEM_UID + " = ?", new String[] {uid});
		db.close();
	}

	public void update(Session data)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rewrites all mapped columns of the pair's rows; the string concatenation turns a null id
		// into the text null, which does not match a row stored with a null id.
		db.update(TABLE_NAME, toContentValues(data), ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {data.getUid() + "", data.getSid() + ""});
		db.close();
	}
	
	public Session get(String uid, String sid)
	{
		Session data = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns the first matching row, or null when the pair is not stored.
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {uid, sid}, null, null, null);
		if (cursor.moveToFirst())
		{
			data = toData(cursor);
		}
		cursor.close();
		db.close();
		return data;
	}
	
	public Session get(String sid)
	{
		Session data = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Matches on sid alone, so when several users have a session with this contact, the first
		// row the cursor returns is used.
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_SID + " = ?", new String[] {sid}, null, null, null);
		if (cursor.moveToFirst())
		{
			data = toData(cursor);
		}
		cursor.close();
		db.close();
		return data;
	}

	public void save(Session data)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {data.getUid(), data.getSid()}, null, null, null);
		// For a pair already stored, every mapped column is overwritten, including unread;
		// otherwise a new row is inserted.
		if (cursor.moveToFirst())
		{
			db.update(TABLE_NAME, toContentValues(data), ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {data.getUid(), data.getSid()});
		}
		else
		{
			db.insert(TABLE_NAME, null, toContentValues(data));
		}
		cursor.close();
		db.close();
	}

	public List<Session> getAll(String uid)
	{
		List<Session> items = new ArrayList<Session>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordered by last message time, descending and not reversed afterwards; an unknown uid
		// yields an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_UID + " = ?", new String[] {uid}, null, null, ITEM_TIME + " DESC");
		if (cursor.moveToFirst())
		{
			do
			{
				items.add(toData(cursor));
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return items;
	}



	/**
	 * Leaves _id out so SQLite assigns it; each field is written on both insert and update, so an
	 * unset field overwrites the stored value.
	 */
	private ContentValues toContentValues(Session data)
	{
		ContentValues cv = new ContentValues();
		cv.put(ITEM_UID, data.getUid());
		cv.put(ITEM_SID, data.getSid());
		cv.put(ITEM_NAME, data.getName());
		cv.put(ITEM_IMG, data.getImg());
		cv.put(ITEM_TIME, data.getTime());
		cv.put(ITEM_UNREAD, data.getUnread());
		cv.put(ITEM_MSG, data.getMsg());
		cv.put(ITEM_TYPE, data.getType());
		return cv;
	}

	private Session toData(Cursor cursor)
	{
		Session data = new Session();
		data.setUid(cursor.getString(cursor.getColumnIndex(ITEM_UID)));
		data.setSid(cursor.getString(cursor.getColumnIndex(ITEM_SID)));
		data.setName(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
		data.setImg(cursor.getString(cursor.getColumnIndex(ITEM_IMG)));
		data.setMsg(cursor.getString(cursor.getColumnIndex(ITEM_MSG)));
		// time is read as long, and unread and type as int, matching how toContentValues wrote
		// them.
		data.setTime(cursor.getLong(cursor.getColumnIndex(ITEM_TIME)));
		data.setUnread(cursor.getInt(cursor.getColumnIndex(ITEM_UNREAD)));
		data.setType(cursor.getInt(cursor.getColumnIndex(ITEM_TYPE)));
		return data;
	}

	private class DBHelper extends SQLiteOpenHelper
	{
		private static final int VERSION = 1;
		private static final String NAME = "session.db";
		/**
		 * Declaring time as long gives it NUMERIC affinity in SQLite, so ordering by it in getAll
		 * compares numbers.
		 */
		private static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME + " (" + _ID + " integer primary key autoincrement, "
			+ ITEM_UID + " TEXT , " 
			+ ITEM_SID + " TEXT , " 
			+ ITEM_NAME + " TEXT , " 
			+ ITEM_IMG + " TEXT ," 
			+ ITEM_MSG + " TEXT ,"
			+ ITEM_UNREAD + " integer ,"
			+ ITEM_TYPE + " integer ,"
			+ ITEM_TIME + " long " + ") ";

		public DBHelper(Context context)
		{
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Raising VERSION drops every stored session before the table is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
