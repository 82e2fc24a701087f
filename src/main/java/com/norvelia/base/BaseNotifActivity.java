/*
 * Base activity that listens for the "chat.newmessage" broadcast from onCreate until onDestroy.
 * While the app is in the background, it turns the first new message into a vibration and a sound
 * notification. onStop marks the activity as backgrounded unless finish() ran first. onRestart
 * clears that mark and resets the static counter, which every instance shares, so after one alert
 * all instances stay silent until a restart.
 */
package com.norvelia.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;

import com.norvelia.cjdb.R;
import com.norvelia.service.ReceiveService;

import java.util.Calendar;
import java.util.Locale;

public class BaseNotifActivity extends FragmentActivity {
	private boolean isFinished;
	private boolean isRunInBackground;
	
	/**
	 * Static, so a single alert from any subclass instance is enough to silence the receivers of
	 * all the others.
	 */
	public static int newMessageCount=0;
	private SharedPreferences preferences;
	
	private Calendar calendar;
	private MsgReminBroadcastReceiver receiver;

// 回应消息提醒广播接收器
	class MsgReminBroadcastReceiver  extends BroadcastReceiver
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			preferences=context.getSharedPreferences("message_remind", MODE_PRIVATE);
			
			// The default of true means reminders stay off until the "off" key has been stored as
			// false.
			if(preferences.getBoolean("off", true))
				return ;
			if("chat.newmessage"!=intent.getAction())
				return ;
			
			// 在后台运行,收到第一条新消息时，发出提醒
			if(isRunInBackground && newMessageCount==0)
			{
				// 如果处于提醒时间内
				calendar=Calendar.getInstance(Locale.CHINA); 
				int hour=calendar.get(Calendar.HOUR_OF_DAY);
				int minute=calendar.get(Calendar.MINUTE);
				
				// 按一天中的分钟数比较
				int now=hour*60+minute;
				// The stored values are strings, so a non-numeric entry makes parseInt throw. The
				// defaults give 8*60+0=480 for the start and 23*60+0=1380 for the end.
				int start=Integer.parseInt(preferences.getString("starttime_hour", "8"))*60+Integer.parseInt(preferences.getString("starttime_minute", "00"));
				int end=Integer.parseInt(preferences.getString("endtime_hour", "23"))*60+Integer.parseInt(preferences.getString("endtime_minute", "00"));
				// Both bounds are inclusive, so 22:30 (1350) passes and 23:01 (1381) returns. When
				// start is greater than end, no minute satisfies both tests.
				if(! (now>=start && now<=end) )
					return ;
				
				// 震动
				Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				
				// 提示音
				NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				Notification noti=new Notification.Builder(context)
						.setSmallIcon(context.getApplicationInfo().icon)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setContentText(context.getResources().getString(R.string.notification_content)).build();
				// The fixed id 0 means each alert replaces the previous one instead of stacking.
				nm.notify(0,noti);
				
				newMessageCount++;
				
			}
			
		}

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFinished=false;
		isRunInBackground=false;
		
		receiver=new MsgReminBroadcastReceiver();
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("chat.newmessage");
		
		// 注册新消息提醒广播接收器
		registerReceiver(receiver, filter, ReceiveService.CHAT_BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
				
	}

	@Override
	protected void onStop() {
		super.onStop();
		// finish() sets isFinished before the stop that follows it, so a closing activity is never
		// marked as backgrounded.
		if(!isFinished)
		{
			isRunInBackground=true;
		}
		
	}

	@Override
	public void finish() {
		super.finish();
		isFinished=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isRunInBackground=false;
		newMessageCount=0;
		
	}


}
