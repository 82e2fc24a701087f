/*
 * File helpers: human-readable sizes, a quiet close, an existence check, turning a picked Uri into
 * a local path, and taking the name part of a path.
 */
package com.norvelia.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * 文件大小显示为 B / KB / MB / GB
	 */
	public static String getFileSizeString(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Steps of 1024 with two decimals: 1023 gives "1023B", 1536 gives "1.50KB" and 5 * 1024 *
		// 1024 gives "5.00MB". Sizes of 1024 MB and up end in GB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 关闭流，null 或关闭时的异常都忽略
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 选择文件返回的 Uri 转为本地路径：file:// 直接取路径，content:// 查询 _data 列
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// A missing row, a missing _data column or any query error ends in null, and the finally
		// block closes the cursor on every path.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		// Schemes other than file and content, and a null scheme, give null.
		return null;
	}

	/**
	 * 路径中最后一个 / 之后的文件名
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
