/*
 * Shows Conference entries as list rows with the meeting name, a shortened start time and the
 * check-in value. Each row gets a background drawable chosen from its place in the list, so the
 * rows form one grouped block with alternating shading. Row views are recycled through a
 * ViewHolder kept in the view tag, and all fields, the background included, are set on every bind.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelia.bean.Conference;
import com.norvelia.cjdb.R;
import com.norvelia.utils.StringUtil;

import java.util.List;

public class ConferenceListAdapter extends BaseAdapter {

	private final List<Conference> list;
	private final Activity activity;

	public ConferenceListAdapter(Activity a, List<Conference> list) {
		this.activity = a;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Conference data = list.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listview_do_list_item, null);
			holder.textView01 = (TextView) convertView
					.findViewById(R.id.textView01);
			holder.textView02 = (TextView) convertView
					.findViewById(R.id.textView02);
			holder.textView03 = (TextView) convertView
					.findViewById(R.id.textView03);
			holder.linearLayout01 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout01);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Get time;
		String time = data.getMEETING_BEGINDATE();
		// The start time is cut at its last colon, dropping that colon and everything after it,
		// and the rest is passed through StringUtil.filterEmptyStr. For example, a value ending in
		// "09:30:00" ends in "09:30". Null, empty, or colon-free values show as an empty string.
		if (TextUtils.isEmpty(time)) {
			time = "";
		} else {
			int month = time.lastIndexOf(":");
			if (month != -1) {
				time = time.substring(0, month);
				time = StringUtil.filterEmptyStr(time);
			} else {
				time = "";
			}
		}

		holder.textView01.setText(data.getMEETING_NAME());
		holder.textView02.setText(time);
		holder.textView03.setText(data.getISCHECKIN());

		// A single row gets the single shape. Otherwise the first row gets the top shape, the last
		// row the bottom shape, and the others a middle shape, with even positions white and odd
		// ones gray. For five rows this gives 0 top white, 1 middle gray, 2 middle white, 3 middle
		// gray and 4 bottom white.
		if (list.size() == 1) {
			holder.linearLayout01
					.setBackgroundResource(R.drawable.lisview_single_white);
		} else {
			if (position == 0) {
				holder.linearLayout01
						.setBackgroundResource(R.drawable.lisview_top_white);
			} else if (position == list.size() - 1) {
				if (position % 2 == 0) {
					holder.linearLayout01
							.setBackgroundResource(R.drawable.lisview_bottom_white);
				} else {
					holder.linearLayout01
							.setBackgroundResource(R.drawable.lisview_bottom_gray);
				}
			} else {
				if (position % 2 == 0) {
					holder.linearLayout01
							.setBackgroundResource(R.drawable.lisview_middle_white);
				} else {
					holder.linearLayout01
							.setBackgroundResource(R.drawable.lisview_middle_gray);
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches the three text views and the layout whose background is swapped per position.
	 */
	static final class ViewHolder {
		TextView textView01;
		TextView textView02;
		TextView textView03;
		LinearLayout linearLayout01;
	}

}
