/*
 * Binds each Group of the caller's list to a views_item_group_visible row with its name and a
 * checkbox image.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Group;
import com.norvelia.cjdb.R;

import java.util.List;

/**
 * 分享范围里可见分组的行：分组名和勾选框，勾选状态取自 Group.isSelected()。
 */
public class GroupVisibleAdapter extends BaseAdapter {

	private Context context;
	private List<Group> list;

	public GroupVisibleAdapter(Context context, List<Group> list) {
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
		// Child views are looked up once per inflated row; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_group_visible, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			holder.check = (ImageView) convertView.findViewById(R.id.vw_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Group data = list.get(position);
		holder.name.setText(data.getName());
		// The adapter only reads isSelected, so a changed flag shows once the row is bound again.
		// The image is set on every bind, so a recycled row never keeps another group's tick.
		holder.check.setImageResource(data.isSelected() ? R.drawable.sharing_checkbox_checked
				: R.drawable.sharing_checkbox_unchecked);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
