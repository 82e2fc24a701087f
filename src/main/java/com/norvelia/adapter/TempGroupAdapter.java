/*
 * Grid adapter for a conversation's members that shows each member's name with an icon. The last
 * entry of the list is drawn with the add icon, and every other entry with the default icon. A
 * ViewHolder stored in the view's tag saves the lookups when a view is recycled.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Member;
import com.norvelia.cjdb.R;

import java.util.List;

/**
 * 会话成员的网格。列表的最后一项总是“添加”，显示为添加格。
 */
public class TempGroupAdapter extends BaseAdapter {

	private Activity activity;
	private List<Member> list;

	public TempGroupAdapter(Activity activity, List<Member> list) {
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
		ViewHolder holder;
		// The first bind inflates the view and caches its two child views in a holder; later binds
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.views_item_temp_group, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.vw_icon);
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Both branches set the icon, so a recycled view never keeps a stale one. For example,
		// with 4 entries, positions 0 to 2 get the default icon and position 3 gets the add icon.
		// With a single entry, that entry is the add cell.
		if (position == list.size() - 1) {
			holder.icon.setImageResource(R.drawable.vw_add_cell);
		} else {
			holder.icon.setImageResource(R.drawable.ic_default_male);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
