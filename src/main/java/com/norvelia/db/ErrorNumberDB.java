/*
 * Wraps a small SQLite table of numbered text values behind one writable connection, opened in the
 * constructor and kept until closeDB is called. Unlike the other stores here, select and selectAll
 * return live cursors that the caller must close. Every method runs on that same open database.
 */
package com.norvelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ErrorNumberDB {

	private Context context;
	private DBHelperError helper;
	/**
	 * Shared by every method; any call made after closeDB runs against a closed database.
	 */
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "number";

	public ErrorNumberDB(Context context) {

		this.context = context;
		helper = new DBHelperError(context);
		db = helper.getWritableDatabase();
	}

	// 添加数据
	public void insert(ContentValues contentValues) {
		db.insert(TABLE_NAME, null, contentValues);
	}

	// 删除所有数据
	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	// 根据_id更新数据
	public void updataNum(ContentValues contentValues, int _id) {
		db.update(TABLE_NAME, contentValues, "_id=?", new String[] { String.valueOf(_id) });
	}

	public void updata(ContentValues contentValues) {
		// Always targets the row whose _id is 1; if no such row exists, nothing changes.
		String _id = String.valueOf(1);
		db.update(TABLE_NAME, contentValues, "_id=?", new String[] { _id });
	}

	public Cursor select(int _id) {
		String selection = "_id=?";
		String[] selectionArgs = new String[] { String.valueOf(_id) };
		Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
		return cursor;
	}

	public Cursor selectAll() {
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public void closeDB() {
		db.close();
	}

	private class DBHelperError extends SQLiteOpenHelper {

		private static final String NAME = "error_Num.db";
		private static final int VERSION = 1;
		/**
		 * _id is a plain integer with no key or auto-increment, so callers must put it in the
		 * inserted values, and duplicates are accepted.
		 */
		private static final String CREATE_TABLE = "create table number (_id Integer,num varchar);";

		public DBHelperError(Context context) {

			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
