/*
 * Keeps a sticky background service alive that starts the ServiceManager from the xmpp package and
 * listens for chat.newmessage broadcasts. For each broadcast, it loads the session named by the id
 * extra from SessionDB and reads the alert settings from NewsStatusSP. It then rings and/or
 * vibrates according to those settings and the ringer mode. Unless the client context says
 * ChatActivity is showing, it also posts a notification that opens that session. The receiver is
 * registered in onCreate and removed in onDestroy, so it lives exactly as long as the service.
 */
package com.norvelia.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvelia.bean.Session;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.ChatActivity;
import com.norvelia.db.SessionDB;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.xmpp.ServiceManager;

import java.util.HashMap;
import java.util.Map;

public class ReceiveService extends Service {
	private static final String TAG = "ReceiveService";
	/** Held by the broadcasters of the chat receivers; the manifest makes it signature-level. */
	public static final String CHAT_BROADCAST_PERMISSION = "com.norvelia.permission.CHAT_BROADCAST";
	/**
	 * Created and started in onCreate and stopped in onDestroy; it stays null until onCreate runs.
	 */
	ServiceManager serviceManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "onCreate");
		serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.ic_launcher);
		serviceManager.startService();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.newmessage");
		// Because of the permission argument, the system delivers only those broadcasts whose
		// sender holds CHAT_BROADCAST_PERMISSION.
		registerReceiver(receiver, filter, CHAT_BROADCAST_PERMISSION, null);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.d(TAG, "onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read, because all the work is set up in onCreate and done by the receiver.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy");
		// The manager is stopped and the receiver unregistered before super.onDestroy, matching
		// the registration made in onCreate.
		serviceManager.stopService();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("chat.newmessage".equals(action)) {
				String sid = intent.getStringExtra("id");
				SessionDB sdb = new SessionDB(getApplicationContext());
				Session session = sdb.get(sid);
				Log.e("name",session.getName());
				Log.e("msg",session.getMsg());
				Log.e("time",String.valueOf(session.getTime()));
				NewsStatusSP nsp = new NewsStatusSP(getApplicationContext());
				Map<String,String> result = new HashMap<String,String>();
				// selector returns the stored settings as strings: sw is the quiet-hours switch,
				// stime and etime bound the window, and values is the alert mode; sw and values
				// must be decimal integers for parseInt.
				result = nsp.selector();
				// The istime flag below is true whenever sw is 0, e.g. sw=0 alerts at any hour;
				// when sw is nonzero, the result comes from NewsStatusSP.isTime(stime, etime).
				int sw = Integer.parseInt(result.get("sw"));
				String stime = result.get("stime");
				String etime = result.get("etime");
				int values = Integer.parseInt(result.get("values"));
				// 免打扰时段只在开关 sw 打开时生效
				boolean istime = sw == 0 || NewsStatusSP.isTime(stime,etime);
				Log.e("val",String.valueOf(values));
				AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
				// 静音模式下不播放铃声
				boolean b = false;
				// Ringer mode 0 is AudioManager.RINGER_MODE_SILENT, and only that mode sets b, so
				// in vibrate mode the ringtone still plays when the settings ask for it.
				switch (audio.getRingerMode()) {
                    case 0:
                        b = true;
                        break;
				}
				// values picks the alert: 100 gives sound only, 101 vibration only and 102 both;
				// any other value gives neither, though the notification step below still runs.
				switch(values){
					case 100:	//有扰铃声模式
						if(istime == true && b == false){
							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
							r.play();
						}
						break;
					case 101:	//有扰振动模式
						if(istime == true) {
							Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
							// Pattern {0, 800, 0, 0} with repeat -1 means no delay, one 800 ms
							// buzz and no repeat; vibration does not check the silent-mode flag b.
							vibrator.vibrate(new long[]{0, 800, 0, 0}, -1);//first long:sleep;than vib
						}
						break;
					case 102:	//有扰振动、铃声
						if(istime == true){
							Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(new long[]{0, 800, 0, 0}, -1);//first long:sleep;than vib
							if(b == false) {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
							}
						}
						break;
				}

				// When isChatActivity is true, no notification is posted and setNotification(true)
				// is skipped.
				ClientController controller = ClientController.getController(getApplicationContext());
				if(!controller.getClientContext().isChatActivity){
					controller.getClientContext().setNotification(true);
					Intent resultIntent = new Intent(getApplicationContext(), ChatActivity.class);
					Bundle b1 = new Bundle();
					b1.putSerializable("session", session);
					resultIntent.putExtras(b1);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
					// extras are replaced by the latest session each time.
					PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					android.support.v4.app.NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(getBaseContext())
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle(session.getName())
									.setContentText(session.getMsg());
					mBuilder.setAutoCancel(true);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The notification ID is always 0, so each new message replaces the previous
					// notification instead of adding another; auto-cancel removes it when tapped.
					mNotificationManager.notify(0, mBuilder.build());
				}
			}
		}
	};
}
