/*
 * Stand-in for the device's calendar provider (authority com.android.calendar: calendars, events,
 * reminders), which the Robolectric host lacks; Calendar_Add writes an agenda entry into it. Kept
 * in memory: one local calendar; each insert gets the next _id of its table and answers the row's
 * URI; a query answers every row of the table named by the URI's first path segment.
 * Tests register it: Robolectric.setupContentProvider(SystemCalendarProvider.class, AUTHORITY).
 */
package com.norvelia.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemCalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";

	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	@Override
	public boolean onCreate() {
		ContentValues local = new ContentValues();
		local.put("calendar_displayName", "本机日历");
		insert(Uri.parse("content://" + AUTHORITY + "/calendars"), local);
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
		ContentValues row = new ContentValues(values);
		long id = rows.size() + 1;
		row.put("_id", id);
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = tables.getOrDefault(uri.getPathSegments().get(0), new ArrayList<>());
		Set<String> columns = new LinkedHashSet<>();
		for (ContentValues row : rows) {
			columns.addAll(row.keySet());
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : rows) {
			List<Object> values = new ArrayList<>();
			for (String c : columns) {
				values.add(row.get(c));
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
