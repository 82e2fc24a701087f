/*
 * Downloads a URL into a file with several threads, each fetching one byte range. The constructor
 * checks the server with a GET, reads the content length and picks the save file. start sizes the
 * file, splits it into threadNum ranges, runs one DownloadThread per range, and polls every 900 ms
 * to report the summed byte count until all threads end. It then rethrows the first recorded
 * thread error. stop sets a flag the threads check between reads.
 */
package com.norvelia.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：文件按线程数分段，每个线程用 Range 请求下载自己的一段，写到保存文件的对应位置
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	/**
	 * Comes from Content-Length, so it is limited to int and must be positive.
	 */
	private int fileSize;
	private int threadNum;
	/**
	 * Shared by all DownloadThreads and only touched through the synchronized append and
	 * getDownloadSize.
	 */
	private int downloadSize = 0;
	/**
	 * Volatile, so a stop() from another thread is seen by the read loops.
	 */
	private volatile boolean exit;

	/**
	 * 取得文件大小，确定保存文件（文件名取下载路径的最后一段）
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		try {
			// Only a 200 reply is accepted for the probe. The connection is closed in finally,
			// whether the checks pass or throw.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response: " + conn.getResponseCode());
			}
			fileSize = conn.getContentLength();
			// getContentLength is -1 when the header is missing. The file cannot be split without
			// a size, so this throws.
			if (fileSize <= 0) {
				throw new IOException("Unknown file size");
			}
		} finally {
			conn.disconnect();
		}
		String path = url.getPath();
		// Uses the text after the last '/', so a path of /files/report.pdf saves as report.pdf in
		// saveDir.
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		saveFile = new File(saveDir, fileName);
	}

	public int getFileSize() {
		return fileSize;
	}

	public File getSaveFile() {
		return saveFile;
	}

	private synchronized void append(int size) {
		downloadSize += size;
	}

	private synchronized int getDownloadSize() {
		return downloadSize;
	}

	/**
	 * 开始下载，下载完成（或停止）后返回；下载中把已下载的字节数报给监听器
	 */
	public void start(DownloadProgressListener listener) throws Exception {
		// Pre-sizes the file to the full length, so each thread can seek to its own offset and
		// write there.
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
		randOut.setLength(fileSize);
		randOut.close();
		downloadSize = 0;
		// Rounds the block size up. With fileSize 10 and threadNum 4, block is 3 and the ranges
		// are 0-2, 3-5, 6-8 and 9-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int startPos = i * block;
			// Clamps the last range to the file end. With fileSize 2 and threadNum 3, thread 2
			// gets start 2 and end 1, and its run returns at once.
			int endPos = Math.min(startPos + block, fileSize) - 1;
			threads[i] = new DownloadThread(startPos, endPos);
			threads[i].start();
		}
		boolean notFinish = true;
		while (notFinish) {
			// The listener is called on the thread that called start. One more report is made
			// after the last thread ends, so the final count is delivered.
			Thread.sleep(900);
			notFinish = false;
			for (DownloadThread t : threads) {
				if (t.isAlive()) {
					notFinish = true;
				}
			}
			if (listener != null) {
				listener.onDownloadSize(getDownloadSize());
			}
		}
		// Only checked after every thread has ended, so one failing range does not stop the
		// others.
		for (DownloadThread t : threads) {
			if (t.error != null) {
				throw t.error;
			}
		}
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// Threads finish their current read and then end. start returns normally unless a thread
		// recorded an error, and the file may then be incomplete.
		exit = true;
	}

	/**
	 * 下载一段：startPos 到 endPos（含）
	 */
	private class DownloadThread extends Thread {
		private int startPos;
		private int endPos;
		private Exception error;

		DownloadThread(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
		}

		@Override
		public void run() {
			if (startPos > endPos) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile threadFile = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				// The range request must be answered with 206. A plain 200 would send the whole
				// file, so it is treated as an error.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("server response: " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				threadFile = new RandomAccessFile(saveFile, "rw");
				threadFile.seek(startPos);
				byte[] buffer = new byte[8192];
				int len;
				// exit is checked before each read, so stop takes effect within one 8 KB buffer.
				while (!exit && (len = in.read(buffer)) != -1) {
					threadFile.write(buffer, 0, len);
					append(len);
				}
				in.close();
			} catch (Exception e) {
				error = e;
			} finally {
				if (threadFile != null) {
					try {
						threadFile.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
