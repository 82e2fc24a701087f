/*
 * Shows a fixed notice list from three parallel in-class arrays of titles, issuing organizations
 * and times, one row per index. Recycled rows are reused through a tagged holder, and the activity
 * supplies only the inflater.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelia.cjdb.R;

public class Inform_Notice_Adapter extends BaseAdapter {

	
	private LayoutInflater mInflator;
	/**
	 * title, organization and date are read at the same index. Each must have at least as many
	 * entries as title, which sets the row count, and all three hold five.
	 */
	private String [] title={"区发改委关于推选“龚自珍式好干部”","海淀区政府办公室2013年度部门决算","关于举办第九期“发改论坛”的通知","关于机动车辆进出省政府大院办理","关于规范《江西发改动态》专刊编发"};
	private String [] organization={"直属机关党委","政府办","干部教育培训中心","区发政委","区经信办"};
	private String [] date={"3分钟前","昨天 12：01","2014-07-07 10：25","2013-07-03 16：01","2014-03-25 17：40"};
	public Inform_Notice_Adapter(Activity activity){
		this.mInflator=activity.getLayoutInflater();
	}
	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int arg0) {
		// No item objects or ids are provided; callers get null and 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		ViewHold viewHold;
		if(view==null){
			view=mInflator.inflate(R.layout.inform_notice_item, null);
			viewHold=new ViewHold();
			viewHold.title=(TextView) view.findViewById(R.id.inform_notice_item_title);
			viewHold.organization=(TextView) view.findViewById(R.id.inform_notice_item_organization);
			viewHold.date=(TextView) view.findViewById(R.id.inform_notice_item_date);
			view.setTag(viewHold);
		}else{
			viewHold=(ViewHold) view.getTag();
		}
		viewHold.title.setText(title[i]);
		viewHold.organization.setText(organization[i]);
		viewHold.date.setText(date[i]);
		return view;
	}
	
	class ViewHold{
		
		TextView title;
		TextView organization;
		TextView date;
		
	}

}
