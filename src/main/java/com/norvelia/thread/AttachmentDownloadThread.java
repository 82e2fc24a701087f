/*
 * Downloads one URL on a background thread into a folder under external storage and reports
 * progress, result or error to the caller's Handler as Messages. run creates the folder, rejects a
 * name that would resolve outside it and deletes any earlier copy. It then streams the body in
 * 2048-byte chunks, sending a what=8006 message with the total and downloaded byte counts after
 * each chunk. stopDownload sets a volatile flag that the loop checks after each chunk; a stopped
 * download deletes the partial file and sends nothing more. Success sends what=8007 with the File,
 * and any exception sends what=8008 with the exception text.
 */
package com.norvelia.thread;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.norvelia.utils.FileUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AttachmentDownloadThread extends Thread {
	private static final String TAG="DownloadThread";
	String url;
	String fileName;
	Handler handler;
	/**
	 * volatile so that a write from stopDownload on another thread is seen by the download loop
	 * without locking.
	 */
	volatile boolean stop = false;

	public AttachmentDownloadThread(String url, String fileName,Handler handler) {
		this.url = url;
		this.fileName = fileName;
		this.handler=handler;
	}

	@Override
	public void run() {
		try {
			File f;
			String dirName = Environment
					.getExternalStorageDirectory() + "/OADownload/";
			f = new File(dirName);
			if (!f.exists()) {
				f.mkdir();
			}

			String newFilename = dirName + fileName;

			System.out.println("file path:" + newFilename);
			LogUtils.log(TAG, "file path:" + newFilename);

			File f1 = new File(newFilename);
			// The name is appended to the folder path as given, so a name such as "../x" would
			// resolve outside it; the canonical check turns that into an IOException and so into a
			// what=8008 message.
			if (!isInside(f, f1)) {
				throw new IOException("invalid file name: " + fileName);
			}
			if (f1.exists())
				f1.delete();
			System.out.println("url :" + url);
			LogUtils.log(TAG, "url :" + url);
			URL uri = new URL(url);
			HttpURLConnection con = (HttpURLConnection) uri.openConnection();
			InputStream is = null;
			OutputStream os = null;
			try {
			con.setRequestProperty("Cookie", "JSESSIONID="
					+ HttpUtils.JSESSIONID);
			con.connect();
			// -1 when the server sends no length, and it is passed on unchanged as arg1.
			int contentLength = con.getContentLength();
			System.out.println("Content-Length :" + contentLength);
			LogUtils.log(TAG,"Content-Length :" + contentLength);
			
			System.out.println("Content-Type:" + con.getContentType());
			LogUtils.log(TAG, "Content-Type:" + con.getContentType());
			
			int downloadLength = 0;
			is = con.getInputStream();
			System.out.println("available :" + is.available());
			LogUtils.log(TAG, "available :" + is.available());
			byte[] bs = new byte[2048];
			os = new FileOutputStream(newFilename);
			while (true) {
				int len = is.read(bs);
				if (len == -1) {
					break;
				}

				os.write(bs, 0, len);
				downloadLength += len;
				Message msg = new Message();
				msg.what = 8006;
				msg.arg1 = contentLength;
				msg.arg2 = downloadLength;
				handler.sendMessage(msg);
				
				// Checked only after a chunk has been written and reported, so a stop request
				// takes effect at the next chunk boundary or at end of stream.
				if(stop){
					os.close();
					is.close();
					f1.delete();
					return;
				}
			}
			
			os.close();
			is.close();
			} finally {
				// Runs after the explicit closes too, and also when an exception is thrown
				// mid-stream, so the streams and the connection are released on every path.
				FileUtils.closeQuietly(os);
				FileUtils.closeQuietly(is);
				con.disconnect();
			}
			
			Message msg=new Message();
			msg.what=8007;
			msg.obj=f1;
			handler.sendMessage(msg);
		
		} catch (Exception e) {
			e.printStackTrace();
			
			Message msg=new Message();
			msg.what=8008;
			msg.obj=e.toString();
			handler.sendMessage(msg);
		}

	}

	public void stopDownload() {
		this.stop = true;
	}

	/**
	 * Compares canonical paths after adding a trailing separator: with base "/sdcard/OADownload"
	 * the prefix becomes "/sdcard/OADownload/", so "/sdcard/OADownloadOld/a" is rejected while
	 * "/sdcard/OADownload/a" passes.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
}
