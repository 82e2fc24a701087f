/*
 * Shows DoSketch items as rows with the title, last update date and sending unit, plus an icon
 * chosen from the item's status. Rows are recycled through a ViewHolder kept in the view tag, and
 * the caller's list is read directly on every call.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelia.bean.DoSketch;
import com.norvelia.cjdb.R;

import java.util.List;

public class DoListAdapter extends BaseAdapter {

	private final List<DoSketch> list;
	private final Activity activity;
	
	public DoListAdapter(Activity a, List<DoSketch> list) {
        activity = a;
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
		final DoSketch data = list.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.listview_do_list_item1, null);
			holder.textView01 = (TextView)convertView.findViewById(R.id.textView01);
			holder.textView02 = (TextView)convertView.findViewById(R.id.textView02);
			holder.textView03 = (TextView)convertView.findViewById(R.id.textView03);
			holder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView01.setText(data.getTitle());
		holder.textView02.setText( data.getAstUpdateDate());
		holder.textView03.setText(data.getCommingUnit());
		// The status is compared with the localized readed string resource. Only an exact match
		// shows read_not; anything else, including a null status, shows read_is. Because one of
		// the two is always set, a recycled row never keeps the previous item's icon.
		if(activity.getString(R.string.readed).equals(data.getStatus()))
		{
			holder.imageView1.setImageResource(R.drawable.read_not);
		}
		else
		{
			holder.imageView1.setImageResource(R.drawable.read_is);
		}
		return convertView;
	}
	

	/**
	 * Caches the child views looked up when a row is first inflated, so reuse skips findViewById.
	 */
	static final class ViewHolder {
		TextView textView01;
		TextView textView02;
		TextView textView03;
		LinearLayout linearLayout01;
		ImageView imageView1;
	}
	

}
