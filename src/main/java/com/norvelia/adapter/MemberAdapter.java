/*
 * Binds each Contact of the caller's list to a views_item_member row with its name and a manager
 * label that shows only when isHarmast() is true.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;

import java.util.List;

/**
 * 群组成员的行：名字，管理员另有标记。
 */
public class MemberAdapter extends BaseAdapter {

	private Context context;
	private List<Contact> list;

	public MemberAdapter(Context context, List<Contact> list) {
		this.context = context;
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
		if (convertView == null) {
			// Child views are looked up once per inflated row, then reused from the tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_member, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			holder.manager = (TextView) convertView.findViewById(R.id.vw_manager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact data = list.get(position);
		// 成员列表只填 name
		holder.name.setText(data.getName());
		// Visibility is set on every bind, either way, so a recycled row does not keep the label
		// of the member it showed before.
		holder.manager.setVisibility(data.isHarmast() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView manager;
	}
}
