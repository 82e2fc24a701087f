/*
 * Shows each map of the caller's list as a views_item_files_management row, reusing row views
 * through a ViewHolder kept as the tag.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.cjdb.R;

import java.util.List;
import java.util.Map;

/**
 * 文件浏览的行。每行一个 Map："title" 文件名，"info" 完整路径，"img" 图标资源 id（Integer）。
 */
public class FilesManagementAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;

	public FilesManagementAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row, and recycled rows take them back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_files_management, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.vw_img);
			holder.title = (TextView) convertView.findViewById(R.id.vw_title);
			holder.info = (TextView) convertView.findViewById(R.id.vw_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// The casts need "img" to be an Integer and "title" and "info" to be Strings. A missing
		// "img" fails on unboxing with a NullPointerException, and a wrong type fails with a
		// ClassCastException.
		holder.img.setImageResource((Integer) map.get("img"));
		holder.title.setText((String) map.get("title"));
		holder.info.setText((String) map.get("info"));
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView info;
	}
}
