/*
 * Stores six string settings in the "news_status" preferences file and reads them back with
 * per-key defaults, and decides whether the current local time falls outside a start–end window
 * given as "HH:mm". The Editor is taken once in the constructor and reused by every insert.
 */
package com.norvelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewsStatusSP {
	
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	
	public NewsStatusSP(Context context) {
		super();
		this.context = context;
		this.sp = context.getSharedPreferences("news_status",	Context.MODE_PRIVATE);
		this.editor= sp.edit();
	}
	
	public void insert(String stime,String etime,String status,String sw,String reminder,String values){
		
		editor.putString("stime",stime);
		editor.putString("etime",etime);
		editor.putString("status", status);
		editor.putString("sw", sw);
		editor.putString("reminder", reminder);
		editor.putString("values", values);
		
		editor.commit();
	}
	
	/**
	 * Returns false when the current hour and minute fall inside the window, both ends included,
	 * and true otherwise.
	 */
	public static boolean isTime(String startime,String endtime){
		
		boolean boo = true;
		Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int minute = t.minute;
        

        Date s_date = TimeUtils.stringToDate(startime, "HH:mm");
        int s_hour= s_date.getHours();
        int s_minute = s_date.getMinutes();
        
        Date e_date = TimeUtils.stringToDate(endtime, "HH:mm");
        int e_hour= e_date.getHours();
        int e_minute = e_date.getMinutes();

        // A start hour after the end hour means the window runs past midnight: with 23:00 to
        // 08:00, 03:15 gives false because 8 >= 3, while 12:00 stays true.
        if(s_hour > e_hour){
        	if(hour == e_hour){
        		if(minute <= e_minute){
            		boo = false;
            	}
        	}
        	else if(hour == s_hour){
        		if(minute >= s_minute){
            		boo = false;
            	}
        	}
        	else if(e_hour >= hour || hour >= s_hour){
        		boo = false;
        	}
        }else{
        	// A same-hour window compares minutes only, e.g. 14:10 to 14:50 gives false at 14:30
        	// and true at 15:00; for 09:00 to 17:30, 17:45 stays true because 45 > 30.
        	if(s_hour == e_hour){
        		if(hour == s_hour && minute >= s_minute && minute <= e_minute){
        			boo = false;
        		}
        	}else if(hour == e_hour){
        		if(minute <= e_minute){
            		boo = false;
            	}
        	}else if(hour == s_hour){
        		if(minute >= s_minute){
            		boo = false;
            	}
        	}
        	else if(s_hour < hour && hour < e_hour){
        		boo = false;
        	}
        }
		return boo;
	}
	
	public Map<String,String> selector(){
		Map<String,String> data = new HashMap<String,String>();
		
		// Each default applies only when that key was never stored, e.g. the window 23:00 to
		// 08:00.
		String stime=sp.getString("stime", "23:00");
		String etime = sp.getString("etime", "08:00");
		String status = sp.getString("status","100");
		String sw = sp.getString("sw","0");
		String reminder = sp.getString("reminder","1");
		String values = sp.getString("values", "100");
		data.put("stime", stime);
		data.put("etime", etime);
		data.put("status", status);
		data.put("sw", sw);
		data.put("reminder", reminder);
		data.put("values", values);
		return data;
	}
	
}
