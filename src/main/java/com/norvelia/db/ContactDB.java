/*
 * Stores contacts in a local SQLite table and converts between Contact objects and rows. Each
 * public method on a helper-backed instance gets a database from the inner helper, runs one
 * insert, delete or query, and closes it before returning, so no connection is kept between calls.
 * toContentValues and toData map the same nine columns in both directions. The auto-increment _id
 * column is never copied into a Contact and is reached only through getId and deleteAll(int).
 */
package com.norvelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvelia.bean.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactDB {
	/**
	 * Opens contact.db and creates the table on first access; it is assigned by the Context
	 * constructor.
	 */
	private DBHelper helper;
	
	private static final String TABLE_NAME = "tb_contact";
	/**
	 * Auto-increment row key, kept apart from the contact's own text id stored under CONT_ID.
	 */
	private static final String _ID = "_id";
	private static final String CONT_ID = "id";
	private static final String CONT_NICKNAME = "nickName";
	private static final String CONT_TYPE = "type";
	private static final String CONT_NAME = "name";
	private static final String CONT_DEPART = "department";
	private static final String CONT_MAIL = "mailbox";
	private static final String CONT_MOBILE = "mobile";
	private static final String CONT_TEL = "telephone";
	private static final String CONT_IMG = "img";
	
	public ContactDB() {
		
	}
	
	public ContactDB(Context context) {
		helper = new DBHelper(context);
	}
	
	public void insert(Contact data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE_NAME, null, toContentValues(data));
		db.close();
	}
	/**
	 * 按_id删除表中的一条记录
	 * @param _id
	 */
	public void deleteAll(int _id) {
		// Turned into text because selection arguments are bound as strings.
		String id = _id+"";//要删除的记录的_id
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, _ID+" = ? ", new String[] {id});
		db.close();
	}
	/**
	 * 删除id和nickName都相同的联系人
	 * @param id
	 * @param nickName
	 */
	public void deleteAll(String id,String nickName) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both values must match, so a contact with the same id but a different nickName stays in
		// the table.
		db.delete(TABLE_NAME, "nickName = ? AND id = ?", new String[] {nickName,id});
		db.close();
	}
	/**
	 * 可以完全清除表的内容
	 */
	public void deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);//删除整张表的数据
		db.close();
	}
	/**
	 * 查询是否已经存在相同的数据
	 */
	public Contact get(String id, String nickName) {
		Contact data = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the first matching row is converted when several match; null is returned when none
		// do.
		Cursor cursor = db.query(TABLE_NAME, null, CONT_ID + " = ? AND " + CONT_NICKNAME + " = ? ", new String[] {id, nickName}, null, null, null);
		if(cursor.moveToFirst()) {
			data = toData(cursor);
		}
		cursor.close();
		db.close();
		return data;
	}
	/**
	 * 获取最小的_id，表为空时返回-1
	 * @return
	 */
	public int getId() {
		int num = -1;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ascending order puts the smallest _id first, so only the first row is read; with rows 3,
		// 7 and 9 the result is 3.
		String strSql = "select _id from tb_contact order by _id";
		Cursor cursor = db.rawQuery(strSql, null);
		if (cursor.moveToNext())
		{
			num = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return num;
	}
	/**
	 * 获取全部联系人，按插入顺序倒序
	 * @return
	 */
	public List<Contact> get() {
		List<Contact> items = new ArrayList<Contact>();
		SQLiteDatabase db = helper.getReadableDatabase();		
		// No ORDER BY is given, so the list holds rows in whatever order the cursor returns them
		// before the reversal below.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
		if(cursor.moveToFirst()) {
			do {
				items.add(toData(cursor));
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// The reversal makes the last row the cursor returned come first; an empty table gives an
		// empty list.
		Collections.reverse(items);
		return items;
	}
	
	public int getCount() {
		SQLiteDatabase db = helper.getReadableDatabase();		
		// Counts by fetching every row and reading the cursor size; an empty table gives 0.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int count = cursor.getCount();//总共多少记录
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Expects a cursor already positioned on a row of this table; each column is looked up by name
	 * through getColumnIndex.
	 */
	private Contact toData(Cursor cursor) {
		Contact data = new Contact();
		data.setId(cursor.getString(cursor.getColumnIndex(CONT_ID)));
		data.setType(cursor.getInt(cursor.getColumnIndex(CONT_TYPE)));
		data.setNickName(cursor.getString(cursor.getColumnIndex(CONT_NICKNAME)));
		data.setName(cursor.getString(cursor.getColumnIndex(CONT_NAME)));
		data.setDepartment(cursor.getString(cursor.getColumnIndex(CONT_DEPART)));
		data.setMailbox(cursor.getString(cursor.getColumnIndex(CONT_MAIL)));
		data.setMobile(cursor.getString(cursor.getColumnIndex(CONT_MOBILE)));
		data.setTelephone(cursor.getString(cursor.getColumnIndex(CONT_TEL)));
		data.setImg(cursor.getString(cursor.getColumnIndex(CONT_IMG)));
		return data;
	}
	
	/**
	 * Leaves _id out so SQLite assigns the next key on insert.
	 */
	private ContentValues toContentValues(Contact date) {
		ContentValues cv = new ContentValues();
		cv.put(CONT_ID, date.getId());
		cv.put(CONT_TYPE, date.getType());
		cv.put(CONT_NICKNAME, date.getNickName());
		cv.put(CONT_NAME, date.getName());
		cv.put(CONT_DEPART, date.getDepartment());
		cv.put(CONT_MAIL, date.getMailbox());
		cv.put(CONT_MOBILE, date.getMobile());
		cv.put(CONT_TEL, date.getTelephone());
		cv.put(CONT_IMG, date.getImg());
		return cv;
	}
	
	private class DBHelper extends SQLiteOpenHelper {
		private static final int VERSION = 1;
		private static final String NAME = "contact.db";
		/**
		 * Column names come from the outer constants, so the schema and both mapping methods refer
		 * to the same columns.
		 */
		private static final String CREATE_TABLE = "create table " 
			+ TABLE_NAME + "("
			+ _ID + " integer primary key autoincrement, " 
			+ CONT_ID + " text, " 
			+ CONT_TYPE + " integer," 
			+ CONT_NICKNAME + " text, " 
			+ CONT_NAME + " text, " 
			+ CONT_DEPART + " text, " 
			+ CONT_MAIL + " text, " 
			+ CONT_MOBILE + " text, " 
			+ CONT_TEL + " text,"
			+ CONT_IMG + " text "
			+ ")";
		
		public DBHelper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version bump drops the table, discarding every saved contact before onCreate
			// builds it again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
}
