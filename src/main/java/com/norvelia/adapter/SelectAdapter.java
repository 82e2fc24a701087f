/*
 * Adapter for the strip of picked contacts: each row is the inflated layout used directly as a
 * TextView, showing the contact's nickname or, when that is null or empty, the name. Row clicks go
 * straight to the listener passed to setOnItemClickListener. The list is kept by reference and
 * read on every call, so the host edits it and refreshes the adapter.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;

import java.util.ArrayList;

/**
 * 已选联系人条（LinearLayoutForListView）的格子。条不是 AdapterView，
 * 所以格子自己接点击，交给 setOnItemClickListener 设的监听（parent 为 null）。
 */
public class SelectAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Contact> list;
	private AdapterView.OnItemClickListener onItemClickListener;

	public SelectAdapter(Activity activity, ArrayList<Contact> list) {
		this.activity = activity;
		this.list = list;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.views_item_select, parent, false);
		}
		// The cast below needs the layout's root to be a TextView itself, or binding throws.
		Contact data = list.get(position);
		((TextView) convertView).setText(TextUtils.isEmpty(data.getNickName()) ? data
				.getName() : data.getNickName());
		// A fresh listener is set on every bind, so a recycled view reports the position it now
		// shows, not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is passed as both position and id, matching getItemId.
					onItemClickListener.onItemClick(null, v, position, position);
				}
			}
		});
		return convertView;
	}
}
