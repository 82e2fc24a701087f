/*
 * Downloads a URL into savePath/saveName on its own thread and reports progress and completion to
 * an OnDownloadListener. Callbacks go through a Handler made in the constructor, so they run on
 * the constructing thread's Looper. run reuses a non-empty existing file unless redownload is set;
 * otherwise it streams the body in 1024-byte chunks and posts progress after each. cancel sets a
 * volatile flag checked after each chunk, and the partial file is then deleted. On error the file
 * is deleted and onDownloadFinish is still posted, so the File the listener receives may not
 * exist, or may be null.
 */
package com.norvelia.thread;

import android.content.Context;
import android.os.Handler;

import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	private Context context;
	private String url;
	private String savePath;
	private String saveName;
	private OnDownloadListener onDownloadListener;
	private volatile boolean stop;
	private File file;
	private Handler handler;
	private boolean redownload;

	public DownloadThread(Context context, String url, String savePath,
			String saveName, boolean redownload, OnDownloadListener listener) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
		this.saveName = saveName;
		this.onDownloadListener = listener;
		this.redownload = redownload;
		this.stop = false;
		// Bound to the Looper of whichever thread creates this object, which therefore must have
		// one; every posted callback runs there.
		handler = new Handler();
	}

	@Override
	public void run() {
		LogUtils.d(TAG, "download url:" + url);
		LogUtils.d(TAG, "save path:" + savePath);
		LogUtils.d(TAG, "save name:" + saveName);
		try {
			File folder = new File(savePath);
			if (!folder.exists()) {
				folder.mkdir();
			}

			File target = new File(savePath, saveName);
			if (!isInside(folder, target)) {
				throw new IOException("invalid file name: " + saveName);
			}
			file = target;
			if (file.exists()) {
				// An empty leftover file counts as absent and is fetched again even when
				// redownload is false.
				if (redownload || file.length() == 0) {
					file.delete();
				} else{
					LogUtils.d(TAG,"not redownload");
					if(onDownloadListener!=null)
						onDownloadListener.onDownloadFinish(file);
					return;
				}
			}

			URL uri = new URL(url);
			HttpURLConnection con = (HttpURLConnection) uri.openConnection();
			con.setRequestProperty("Cookie", "JSESSIONID="
					+ HttpUtils.JSESSIONID);
			con.connect();

			contentLength = con.getContentLength();
			LogUtils.d(TAG, "Content-Length :" + contentLength);

			LogUtils.d(TAG, "Content-Type:" + con.getContentType());

			InputStream is = con.getInputStream();
			try {
				LogUtils.d(TAG, "available :" + is.available());
				byte[] bs = new byte[1024];
				OutputStream os = new FileOutputStream(file);
				try {
					downloadLength = 0;

					while (true) {
						int len = is.read(bs);
						if (len == -1) {
							break;
						}
						os.write(bs, 0, len);
						downloadLength += len;
						if (onDownloadListener != null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									onDownloadListener.onDownloadProgress(
											contentLength, downloadLength);
								}
							});
						if (stop) {
							break;
						}
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}

			// a cancelled download is discarded without notifying the listener
			if (stop) {
				file.delete();
				return;
			}
			LogUtils.d(TAG, "file length:" + file.length());
		} catch (final Exception e) {
			LogUtils.e(TAG, "download error:" + e.toString());
			// file is still null when the failure came before the target passed the path check, as
			// with a rejected saveName.
			if (file != null)
				file.delete();
		}
		// Reached after a finished download and after any caught exception; only the early returns
		// for a reused file or a cancel skip it.
		if (onDownloadListener != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDownloadListener.onDownloadFinish(file);
				}
			});
	}

	public void cancel() {
		this.stop = true;
	}

	/**
	 * Prefix match on canonical paths with a trailing separator, so a sibling folder whose name
	 * merely starts with the savePath folder name does not count as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	public interface OnDownloadListener {
		public void onDownloadProgress(int total, int download);

		public void onDownloadFinish(File file);
	}

	/**
	 * Written by the download loop and read by the posted progress callbacks on the Handler's
	 * thread.
	 */
	private int contentLength;
	private int downloadLength;
}
