package com.norvelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvelia.bean.UploadTask;
import com.norvelia.thread.UploadThread;
import com.norvelia.utils.LogUtils;

import java.util.HashMap;

public class UploadService extends Service {
	private static final String TAG = "UploadService";
	/**
	 * Running upload threads keyed by packet ID, so a cancel request can find its thread.
	 */
	HashMap<String, Thread> uploadTask = new HashMap<String,Thread>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} 

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG,"onStartCommand");
		if(intent!=null){
			boolean c = intent.getBooleanExtra("cannel", false);
			if(c){
				UploadTask data = (UploadTask) intent.getSerializableExtra("data");
				// Cancel expects a thread already registered under this ID.
				UploadThread thread = (UploadThread) uploadTask.get(data.getPacketID());
				thread.cancel();
				uploadTask.remove(data.getPacketID());
			}else{
				UploadTask data = (UploadTask) intent.getSerializableExtra("data");
				UploadThread thread = new UploadThread(getApplicationContext(),data);
				thread.start();
				// An earlier thread with the same ID is dropped from the map without being
				// cancelled.
				uploadTask.remove(data.getPacketID());
				uploadTask.put(data.getPacketID(), thread);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
