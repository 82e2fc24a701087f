/*
 * Stand-in for the device's media provider (authority media), which the Robolectric host lacks, as
 * far as starting the camera needs it: for an app targeting an SDK below 30, Android turns the
 * file:// address given to the camera (MediaStore.EXTRA_OUTPUT) into a content:// one by a
 * "scan_file" call to this provider (its arg: the file's path), and the camera then writes the photo through that address.
 * Kept in memory: each scanned file gets the next content://media/external/file/<n>; a query of
 * that address answers the file's path (column _data), as the camera finds where to write.
 * Tests register it: Robolectric.setupContentProvider(SystemMediaProvider.class, AUTHORITY).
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemMediaProvider extends ContentProvider {
	public static final String AUTHORITY = "media";

	private final List<File> files = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		files.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/external/file"), files.size()));
		return out;
	}

	/** The file a content address names: one row, its path under "_data" (MediaStore.MediaColumns.DATA). */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		long n = ContentUris.parseId(uri);
		MatrixCursor c = new MatrixCursor(new String[] { "_data" });
		if (n >= 1 && n <= files.size()) {
			c.addRow(new Object[] { files.get((int) n - 1).getAbsolutePath() });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
