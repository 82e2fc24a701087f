/*
 * Lists DoDetailsShow entries as name and value rows, taking the title from getE_name and the text
 * from getE_value. Rows are recycled through a ViewHolder in the view tag. The list passed to the
 * constructor replaces the empty list created at the field declaration.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvelia.bean.DoDetailsShow;
import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.List;

public class DoShowAdapter extends BaseAdapter{
	private List<DoDetailsShow> doShow = new ArrayList<DoDetailsShow>();
	private Context context;

	public DoShowAdapter(List<DoDetailsShow> doShow, Context context) {

		this.doShow = doShow;
		this.context = context;
	}

	@Override
	public int getCount() {
		return doShow.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list is indexed directly, so positions must stay within doShow.size(), which is the
		// value getCount returns.
		final DoDetailsShow data = doShow.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.listview_show_item, null);
			holder.title001 = (TextView) convertView
					.findViewById(R.id.title001);
			holder.text001 = (TextView) convertView.findViewById(R.id.text001);
			holder.hide_button = (Button) convertView.findViewById(R.id.hide_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title001.setText(data.getE_name());
		holder.text001.setText(data.getE_value());
		return convertView;
	}

	/**
	 * Holds the row's title and value views and the button found in the same layout.
	 */
	static final class ViewHolder {
		TextView title001;
		TextView text001;
		Button hide_button;

	}

}
