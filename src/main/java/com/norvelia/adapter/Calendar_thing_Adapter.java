/*
 * Adapter that shows four fixed rows, pairing each time entry with the contents entry at the same
 * index. The count comes from time, so both arrays must stay the same length. Rows are inflated
 * once and then reused through a ViewHold stored in the view's tag.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelia.cjdb.R;

public class Calendar_thing_Adapter extends BaseAdapter {
	private LayoutInflater mInflator;
	private String[] time={"16:30","12:20","10:20","08:35"};
	private String[] contents={"市纪委市监察厅派驻机构暨纪检监察专员述职述廉会","潘阳湖生态经济区规划实施评估工作布置会",
			"关于举办第九期“发改论坛”的通知","关于举办第九期“发改论坛”的通知"};
	
	public Calendar_thing_Adapter(Activity activity) {
		mInflator = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return time.length;
	}

	/**
	 * Rows carry no data object, and every row id is 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * On a recycled row only the two setText calls run, because the tag already holds the
	 * looked-up views.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHold viewHold;
		// General ListView optimization code.
		if (view == null) {
			view = mInflator.inflate(R.layout.list_item_calendar_thing, null);
			viewHold=new ViewHold();
			viewHold.time=(TextView) view.findViewById(R.id.tv_list_item_calendar_thing_time);
			viewHold.str=(TextView) view.findViewById(R.id.tv_list_item_calendar_thing_str);
			view.setTag(viewHold);
		}else{
			viewHold=(ViewHold) view.getTag();
		}
		viewHold.time.setText(time[position]);
		viewHold.str.setText(contents[position]);
		return view;
	}
	
	class ViewHold{
		TextView time;
		TextView str;
	}
}
