/*
 * Builds a reminder list inside BaseView. init inflates the information layout into showInMiddle
 * and fills its ListView with InformationAdapter. The adapter draws one row per entry of the
 * static title array. Each row takes its icon, title, time and preview text from the same index of
 * the parallel ids, time and data arrays. Rows 0 and 4 also show a fixed unread count badge.
 */
package com.norvelia.cjdb.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvelia.cjdb.R;

/**
 * 提醒的listview
 *
 */
public class InformationActivity extends BaseView{
	private ListView lv_information;
	private InformationAdapter adapter;
	public LayoutInflater inflater;
	/**
	 * title, time, data and ids are parallel arrays read at the same row index; getCount uses
	 * title.length, so a shorter companion array would make getView throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] title = {"代办提醒","要事提醒","邮箱提醒","催办提醒","云平台服务申请审批组","张明远"};
	public static String[] time =    {"前天10:22","06-10","03-28","03-24","14:41","昨天18:46"};
	public static String[] data = {"香山街道关于申请变更督查...","关于落实市领导在贺炉实业...","温馨提醒:【浓情中秋】节日...","香山街道关于申请变更督查...","运维：审批通过","好的"};
	public static int[] ids = {
		R.drawable.back_log_warn,
		R.drawable.something_warn,
		R.drawable.icon_information_sms,
		R.drawable.fire_warn,
		R.drawable.group_warn,
		R.drawable.who_warn};
	
	public InformationActivity(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		showInMiddle = (ViewGroup) ViewGroup.inflate(context, R.layout.information, null);	
		// The inflater is kept in a field because getView uses it to build every row.
		inflater = LayoutInflater.from(context);
		lv_information = (ListView) findViewById(R.id.lv_information);
		adapter = new InformationAdapter();
		lv_information.setAdapter(adapter);
		
	}

	@Override
	protected void setListener() {
		
		
	}


	@Override
	public int getID() {
		return 0;
	}
	/**
	 * 填充listview中数据的适配器
	 *
	 */
	public class InformationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// The row count comes from title alone; for example, six titles give six rows.
			return title.length;
		}


		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no row view is reused
			// while scrolling.
			View v = inflater.inflate(R.layout.information_item, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.iv_information_sms);
			TextView textTitle = (TextView) v.findViewById(R.id.tv_information_title);	
			TextView textTime = (TextView) v.findViewById(R.id.tv_information_time);
			TextView textData = (TextView) v.findViewById(R.id.tv_information_data);
			TextView textcount=(TextView) v.findViewById(R.id.tv_information_sms);
			
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_information_sms);
			//两个消息提醒为数字，单独处理显示未读消息的数字

			if(position==0){
				// Row 0 fills the common fields, sets the badge text to 1 and makes the badge
				// container rl visible.
				imageView.setImageResource(ids[position]);
				textTitle.setText(title[position]);
				textTime.setText(time[position]);
				textData.setText(data[position]);
				textcount.setText("1");
				rl.setVisibility(View.VISIBLE);
			}else if (position==4) {
				// Row 4 is handled the same way as row 0 but shows a badge count of 8.
				imageView.setImageResource(ids[position]);
				textTitle.setText(title[position]);
				textTime.setText(time[position]);
				textData.setText(data[position]);
				textcount.setText("8");
				rl.setVisibility(View.VISIBLE);	
			} else {
				// Other rows write no badge text and leave rl's visibility as the item layout
				// defines it.
				imageView.setImageResource(ids[position]);
				textTitle.setText(title[position]);
				textTime.setText(time[position]);
				textData.setText(data[position]);
			}
			
			return v;
		}
		
	}

}
