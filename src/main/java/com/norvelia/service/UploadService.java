/*
 * Runs one UploadThread per upload task, keyed by the task's packet ID. A start intent spawns a
 * thread and cancels any thread already held under that ID. An intent whose cannel extra is true
 * cancels and forgets the thread for that ID.
 */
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
	 * Maps packet ID to thread; it is touched only in onStartCommand, which runs on the main
	 * thread.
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
		// A null intent, possible when the system restarts the service, does nothing.
		if(intent!=null){
			boolean c = intent.getBooleanExtra("cannel", false);
			if(c){
				UploadTask data = (UploadTask) intent.getSerializableExtra("data");
				// Cancel the thread registered under this ID, if there is one.
				UploadThread thread = (UploadThread) uploadTask.get(data.getPacketID());
				if(thread!=null){
					thread.cancel();
				}
				uploadTask.remove(data.getPacketID());
			}else{
				UploadTask data = (UploadTask) intent.getSerializableExtra("data");
				UploadThread thread = new UploadThread(getApplicationContext(),data);
				thread.start();
				// An earlier thread with the same ID is cancelled and dropped from the map.
				UploadThread old = (UploadThread) uploadTask.remove(data.getPacketID());
				if(old!=null){
					old.cancel();
				}
				uploadTask.put(data.getPacketID(), thread);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
