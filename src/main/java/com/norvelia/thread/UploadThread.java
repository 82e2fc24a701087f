/*
 * Uploads one file from an UploadTask as a multipart/form-data POST to the server's upload
 * endpoint, then sends the chat message that refers to it. run writes the part header, streams the
 * file in 8192-byte chunks while updating the task's sent size and broadcasting progress, closes
 * the multipart body and parses the first response line as JSON. The returned "id" goes to
 * sendSuccess, which stores it on the matching MsgItem, sends the file message over XMPP and
 * records its state. Any exception goes to sendFailure, which marks the message state 3. cancel
 * stops the stream at the next chunk without either outcome.
 */
package com.norvelia.thread;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.UploadTask;
import com.norvelia.cjdb.Globals;
import com.norvelia.db.MessageDB;
import com.norvelia.utils.FileUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.xmpp.XmppService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadThread extends Thread {

	private String TAG="UploadThread";
	private UploadTask data;
	private volatile boolean stop;
	private Context context;

	public UploadThread(Context context,UploadTask us) {
		this.data = us;
		this.stop = false;
		this.context=context;
	}

	public void run() {
		super.run();
		
		LogUtils.d(TAG, "upload url:http://" + Globals.server() + "/fxspt/files/upload");
		LogUtils.d(TAG,"upload file:"+data.getPath());
		
		HttpURLConnection httpURLConnection = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Framing follows multipart/form-data: the part opens with "--" plus this boundary,
			// and the body closes with "--" plus the boundary plus "--", each followed by CRLF.
			String boundary = "******";

			URL url = new URL("http://" + Globals.server() + "/fxspt/files/upload");
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			
			// The session cookie is sent only when a session id is known; otherwise the request
			// goes out without one.
			if(!TextUtils.isEmpty(HttpUtils.JSESSIONID)){
				httpURLConnection.setRequestProperty("Cookie", "JSESSIONID="+ HttpUtils.JSESSIONID);
			}
			
			httpURLConnection.setConnectTimeout(1000 * 60);
			httpURLConnection.setReadTimeout(1000 * 60);

			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			

			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			dos = new DataOutputStream(
					httpURLConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			// The file name sent is the path after its last '/', e.g. "/sdcard/a/b.pdf" gives
			// "b.pdf"; no Content-Type line is written for the part.
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ data.getPath().substring(
							data.getPath().lastIndexOf("/") + 1) + "\"" + end);
			dos.writeBytes(end);

			
			File file = new File(data.getPath());
			fis = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			
			
			// For a file stream opened but not yet read, available() gives the remaining bytes,
			// which here is the whole file size as an int.
			data.setTotalSize(fis.available());
			data.setSendSize(0);
			
			while ((count = fis.read(buffer)) != -1) {
				// On cancel the streams are closed and run returns before the closing boundary is
				// written, so no response is read, no state is changed and no final broadcast is
				// sent.
				if (stop) {
					fis.close();
					dos.close();
					return;
				} else {
					dos.write(buffer, 0, count);
					data.setSendSize(data.getSendSize()+count);
					sendProgress();
				}
			}

			fis.close();

			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			
			is = httpURLConnection.getInputStream();

			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the response is parsed; a missing "id" key throws and leads
			// to the failure path.
			String result = br.readLine();
			
			dos.close();
			is.close();
			
			LogUtils.d(TAG,"upload result:"+result);
			JSONObject jo=new JSONObject(result);
			String id = jo.getString("id");
			
			sendSuccess(id);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "upload File error:"+e.toString());
			// -1 in the sent size marks the failure in the broadcast that sendFailure sends.
			data.setSendSize(-1);
			sendFailure();
		} finally {
			// Runs on every path, including cancel, after the explicit closes of the same streams
			// on the normal path.
			FileUtils.closeQuietly(fis);
			FileUtils.closeQuietly(dos);
			FileUtils.closeQuietly(is);
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}
	
	/**
	 * Carries the task's session id, packet id, total size and sent size under action
	 * "action.progress"; a sent size of -1 comes only from the failure path.
	 */
	private void sendProgress(){
		Intent it=new Intent();
		it.setAction("action.progress");
		it.putExtra("EXTRA_ID", data.getSession().getSid());
		it.putExtra("EXTRA_PACKET_ID", data.getPacketID());
		it.putExtra("EXTRA_TOTAL_SIZE", data.getTotalSize());
		it.putExtra("EXTRA_SEND_SIZE", data.getSendSize());
		
		context.sendBroadcast(it);
	}
	
	private void sendSuccess(String fileId){
		
		// The account stored under "account" in the "config" preferences, "" if unset, selects the
		// stored message together with the session id and packet id.
		SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String account=sp.getString("account","");
		MessageDB messageDB=new MessageDB(context);
		MsgItem item=messageDB.get(account, data.getSession().getSid(), data.getPacketID());
		item.setFileId(fileId);
		messageDB.update(item);
		
		XmppService.sendFileMessage(data.getSession(), item, data.isGroup());
		// The state written is whatever item holds after sendFileMessage returns.
		messageDB.updateState(data.getSession().getSid(), data.getPacketID(), item.getState());
		
		// This broadcast goes out after the sent size already equals the total.
		sendProgress();
	}
	
	private void sendFailure(){
		MessageDB messageDB=new MessageDB(context);
		messageDB.updateState(data.getSession().getSid(), data.getPacketID(), 3);
		sendProgress();
	}
	
	public void cancel(){
		this.stop=true;
	}

}
