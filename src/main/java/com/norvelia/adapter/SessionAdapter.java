/*
 * Shows one row per conversation with its name, last message, formatted time, unread badge and an
 * icon chosen by session type. Rows are recycled through a ViewHolder stored as the view's tag, so
 * every bind must set each field again. The list is held by reference and read on each call, so
 * the caller changes it and then notifies.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Session;
import com.norvelia.cjdb.R;
import com.norvelia.utils.TimeUtils;

import java.util.List;

/**
 * 会话adapter
 * 
 */
public class SessionAdapter extends BaseAdapter {

	private Activity activity;
	private List<Session> list;

	public SessionAdapter(Activity activity, List<Session> list) {
		this.activity = activity;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Session item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_session, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.getName());
		holder.content.setText(item.getMsg());
		holder.time.setText(TimeUtils.getChatTime(item.getTime()));
		// A zero count hides the badge with INVISIBLE, which keeps its space in the layout; any
		// other count is shown as its number.
		if (item.getUnread() == 0) {
			holder.count.setVisibility(View.INVISIBLE);
		} else {
			holder.count.setText(String.valueOf(item.getUnread()));
			holder.count.setVisibility(View.VISIBLE);
		}

		// Type 3 uses ic_discussion_group, 4 uses ic_group, 2 uses ic_default_male, 6 uses
		// ic_inspection, 7 uses ic_mailbox and 8 uses ic_todo. Any other type sets no icon, so a
		// recycled row keeps whatever icon it showed before.
		if (item.getType()==3) {
			holder.icon.setImageResource(R.drawable.ic_discussion_group);
		} else if (item.getType()==4) {
			holder.icon.setImageResource(R.drawable.ic_group);
		} else if (item.getType()==2){
			holder.icon.setImageResource(R.drawable.ic_default_male);
		} else if (item.getType()==5){
			// For type 5 the test is whether the session id is a suffix of "mail". A sid of "mail"
			// picks ic_mailbox, while a longer id such as "mailbox" picks ic_letterbox.
			if("mail".endsWith(item.getSid())){
				holder.icon.setImageResource(R.drawable.ic_mailbox);
			}else{
				holder.icon.setImageResource(R.drawable.ic_letterbox);
			}
		}else if (item.getType()==6){
			holder.icon.setImageResource(R.drawable.ic_inspection);
		}else if (item.getType()==7){
			holder.icon.setImageResource(R.drawable.ic_mailbox);
		}else if (item.getType()==8){
			holder.icon.setImageResource(R.drawable.ic_todo);
		}

		// The last row shows line2 and every other row shows line1. Both visibilities are set each
		// time because a recycled view may have held either state.
		if (position == list.size() - 1) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line2.setVisibility(View.GONE);
			holder.line1.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView count;
		TextView time;
		View line1;
		View line2;
	}

}
