/*
 * Stand-in for the device's media library (authority media: MediaStore.Images), which the
 * Robolectric host lacks; the image picker (ImageUtils.LocalImgFileList) lists the phone's
 * pictures from it, and starting the camera with a file:// output (an app targeting an SDK before
 * 30) has the file scanned into it first. Kept in memory: an insert, or the scan_file call, adds an
 * image row (its _data path and date_modified); a query answers the rows (or the one row its URI
 * names) with the columns asked for, newest date_modified first; scan_file answers the new row's
 * URI under Intent.EXTRA_STREAM.
 * Tests register it: Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY).
 */
package com.norvelia.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	public static final String AUTHORITY = MediaStore.AUTHORITY;

	private final List<ContentValues> images = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.Images.Media._ID, (long) images.size() + 1);
		images.add(row);
		return ContentUris.withAppendedId(uri, images.size());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, arg);
		row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		return out;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = new ArrayList<>();
		String id = uri.getLastPathSegment();
		for (ContentValues row : images) {
			if (!id.matches("\\d+") || row.getAsString(MediaStore.Images.Media._ID).equals(id)) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingLong(
				(ContentValues r) -> r.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)).reversed());
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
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
