/*
 * Binds each Contact to a views_item_contact row whose icon and arrow depend on the contact's
 * type. The list is the caller's own object and is read again at each getCount and getView.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;

import java.util.List;

/**
 * 通讯录的行：类型 1 是部门（可进入下级），类型 0 是分组，其余是人。
 * 列表对象由调用方持有，改动后调 notifyDataSetChanged。
 */
public class ContactAdapter extends BaseAdapter {

	private Activity activity;
	private List<Contact> list;

	public ContactAdapter(Activity activity, List<Contact> list) {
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
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.views_item_contact, parent, false);
			// Child views are looked up once per inflated row and reused from the tag afterwards.
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.vw_icon);
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			holder.next = (ImageView) convertView.findViewById(R.id.vw_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact data = list.get(position);
		// Type 1 gets ic_default_group and type 0 gets ic_group. Every other value, negatives
		// included, gets the person icon.
		if (data.getType() == 1) {
			holder.icon.setImageResource(R.drawable.ic_default_group);
		} else if (data.getType() == 0) {
			holder.icon.setImageResource(R.drawable.ic_group);
		} else {
			holder.icon.setImageResource(R.drawable.ic_default_male);
		}
		// 搜索和部门列表只填 nickName，最近联系人两个都有
		holder.name.setText(TextUtils.isEmpty(data.getNickName()) ? data.getName()
				: data.getNickName());
		// 只有部门能点进下级
		holder.next.setVisibility(data.getType() == 1 ? View.VISIBLE : View.GONE);
		// Icon, name and arrow are all set on every bind, so nothing carries over from the contact
		// this recycled row showed before.
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView next;
	}
}
