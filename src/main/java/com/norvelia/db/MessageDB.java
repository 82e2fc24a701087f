/*
 * Persists chat messages in a local SQLite table, looked up by the current user's id, the
 * contact's id and the message id rather than by the row key. Each public method opens a database
 * through the inner helper, runs one statement and closes it again. toContentValues and toData map
 * the same fifteen columns both ways, with the income flag stored as 1 or 0. The paged get reads
 * the newest rows by timestamp and returns them oldest first.
 */
package com.norvelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvelia.bean.MsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDB
{
	/**
	 * Opens message.db and creates tb_message on first access.
	 */
	private DBHelper helper;
	
	private static final String TABLE_NAME = "tb_message";
	private static final String _ID = "_id"; // 数据库id
	
	private static final String ITEM_UID = "uid"; // 当前用户id
	private static final String ITEM_SID = "sid"; // 交互联系人id
	private static final String ITEM_MID = "mid"; // 消息id
	private static final String ITEM_NAME = "name"; // 交互联系人姓名
	private static final String ITEM_IMG = "img"; // 交互联系人头像
	private static final String ITEM_MSG = "msg"; // 消息
	private static final String ITEM_SENDER = "sender"; // 发送人
	private static final String ITEM_STATE = "state"; // 消息状态
	private static final String ITEM_TYPE = "type"; // 消息类型
	private static final String ITEM_INCOME = "income"; // 是否收到的消息

	private static final String ITEM_FILE_ID = "file_id"; // 文件id
	private static final String ITEM_FILE_NAME = "file_name"; // 文件名
	private static final String ITEM_FILE_PATH = "file_path"; // 文件路径
	private static final String ITEM_FILE_SIZE = "file_size"; // 文件大小

	private static final String ITEM_TIME = "time"; // 消息时间戳

	public MessageDB(Context context)
	{
		helper = new DBHelper(context);
	}
	
	public void insert(MsgItem data)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE_NAME, null, toContentValues(data));
		db.close();
	}
	
	public void delete(String uid, String sid, String mid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes one message of one conversation; all three ids must match.
		db.delete(TABLE_NAME, ITEM_UID + " = ? AND " + ITEM_SID + " = ? AND " + ITEM_MID + " = ?", new String[] {uid, sid, mid});
		db.close();
	}
	
	public void delete(String uid, String sid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clears the whole conversation between this user and one contact.
		db.delete(TABLE_NAME, ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {uid, sid});
		db.close();
	}

	public void deleteAll(String uid)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every message stored for the given user across all contacts.
		db.delete(TABLE_NAME, ITEM_UID + " = ?", new String[] {uid});
		db.close();
	}
	
	public void deleteAll()
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void update(MsgItem data)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rewrites every mapped column of rows matching the item's own uid, sid and mid, so those
		// three must be set; with no match nothing is written.
		db.update(TABLE_NAME, toContentValues(data), ITEM_UID + " = ? AND " + ITEM_SID + " = ? AND " + ITEM_MID + " = ?", new String[] {data.getUid(), data.getSid(), data.getMid()});
		db.close();
	}
	
	public void updateState(String sid, String mid, int state)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ITEM_STATE, state);
		
		// Matches on sid and mid only, so the same pair stored under several uids is updated in
		// all of them.
		db.update(TABLE_NAME, cv, ITEM_SID + " = ? AND " + ITEM_MID + " = ?", new String[] {sid, mid});
		db.close();
	}
	
	public void updateFilePath(String sid, String mid, String filePath)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only the file path column changes; every other field of the matched rows keeps its
		// value.
		cv.put(ITEM_FILE_PATH, filePath);
		
		db.update(TABLE_NAME, cv, ITEM_SID + " = ? AND " + ITEM_MID + " = ?", new String[] {sid, mid});
		db.close();
	}

	public MsgItem get(String uid, String sid, String mid)
	{
		MsgItem data = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_UID + " = ? AND " + ITEM_SID + " = ? AND " + ITEM_MID + " = ?", 
				new String[] {uid, sid, mid}, null, null, null);
		// Returns the first matching row only, or null when no row matches.
		if (cursor.moveToFirst())
		{
			data = toData(cursor);
		}
		cursor.close();
		db.close();
		return data;
	}
	
	public List<MsgItem> get(String uid, String sid, int pager)
	{
		// 每页10条，取最新的(pager + 1)页
		int count = (pager + 1) * 10;
		List<MsgItem> items = new ArrayList<MsgItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorts newest first and limits the result to count rows; for example, pager 2 gives LIMIT
		// 30, the 30 latest messages, so earlier pages are included each time rather than skipped.
		Cursor cursor = db.query(TABLE_NAME, null, ITEM_UID + " = ? AND " + ITEM_SID + " = ?", new String[] {uid, sid}, null, null, ITEM_TIME + " DESC", count + "");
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
		// The reversal turns newest-first into oldest-first, so the latest message ends up last in
		// the list.
		Collections.reverse(items);
		return items;
	}

	private ContentValues toContentValues(MsgItem data)
	{
		ContentValues cv = new ContentValues();
		cv.put(ITEM_UID, data.getUid());
		cv.put(ITEM_SID, data.getSid());
		cv.put(ITEM_MID, data.getMid());
		cv.put(ITEM_TYPE, data.getType());
		cv.put(ITEM_NAME, data.getName());
		cv.put(ITEM_IMG, data.getImg());
		cv.put(ITEM_MSG, data.getMsg());
		cv.put(ITEM_TIME, data.getTime());
		cv.put(ITEM_STATE, data.getState());
		cv.put(ITEM_SENDER, data.getSender());
		// The boolean is stored as integer 1 or 0; toData reads back true only for 1.
		cv.put(ITEM_INCOME, data.isIncome() ? 1 : 0);
		
		cv.put(ITEM_FILE_ID, data.getFileId());
		cv.put(ITEM_FILE_NAME, data.getFileName());
		cv.put(ITEM_FILE_PATH, data.getFilePath());
		cv.put(ITEM_FILE_SIZE, data.getFileSize());
		return cv;
	}

	private MsgItem toData(Cursor cursor)
	{
		MsgItem data = new MsgItem();
		data.setUid(cursor.getString(cursor.getColumnIndex(ITEM_UID)));
		data.setMid(cursor.getString(cursor.getColumnIndex(ITEM_MID)));
		data.setSid(cursor.getString(cursor.getColumnIndex(ITEM_SID)));
		data.setName(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
		data.setImg(cursor.getString(cursor.getColumnIndex(ITEM_IMG)));
		data.setMsg(cursor.getString(cursor.getColumnIndex(ITEM_MSG)));
		// Timestamps and file sizes are read as long, matching the long values written from the
		// item.
		data.setTime(cursor.getLong(cursor.getColumnIndex(ITEM_TIME)));
		data.setState(cursor.getInt(cursor.getColumnIndex(ITEM_STATE)));
		data.setType(cursor.getInt(cursor.getColumnIndex(ITEM_TYPE)));
		data.setSender(cursor.getString(cursor.getColumnIndex(ITEM_SENDER)));
		data.setIncome(cursor.getInt(cursor.getColumnIndex(ITEM_INCOME)) == 1);
		
		data.setFileId(cursor.getString(cursor.getColumnIndex(ITEM_FILE_ID)));
		data.setFileName(cursor.getString(cursor.getColumnIndex(ITEM_FILE_NAME)));
		data.setFilePath(cursor.getString(cursor.getColumnIndex(ITEM_FILE_PATH)));
		data.setFileSize(cursor.getLong(cursor.getColumnIndex(ITEM_FILE_SIZE)));
		return data;
	}

	private class DBHelper extends SQLiteOpenHelper
	{
		private static final int VERSION = 1;
		private static final String NAME = "message.db";
		/**
		 * The long type name gives time and file_size NUMERIC affinity in SQLite, so stored whole
		 * numbers stay integers and the DESC ordering compares them numerically.
		 */
		private static final String CREATE_TABLE = "CREATE TABLE " 
			+ TABLE_NAME + " (" 
			+ _ID + " integer primary key autoincrement, " 
			+ ITEM_UID + " TEXT , "
			+ ITEM_SID + " TEXT , " 
			+ ITEM_MID + " TEXT , " 
			+ ITEM_NAME + " TEXT , " 
			+ ITEM_IMG + " TEXT ," 
			+ ITEM_MSG + " TEXT ,"
			+ ITEM_SENDER + " TEXT ,"
			+ ITEM_STATE + " integer ,"
			+ ITEM_TYPE + " integer ,"
			+ ITEM_INCOME + " integer ,"
			
			+ ITEM_FILE_ID + " TEXT ,"
			+ ITEM_FILE_NAME + " TEXT ,"
			+ ITEM_FILE_PATH + " TEXT ,"
			+ ITEM_FILE_SIZE + " long ,"
			
			+ ITEM_TIME + " long " 
			+ ") "; 
		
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
			// Any version bump drops the table, discarding all stored messages before onCreate
			// rebuilds it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
