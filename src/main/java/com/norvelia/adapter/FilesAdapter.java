/*
 * Backs the picked-files grid: one cell per path in the caller's list, then an add cell at index
 * size(). Each cell is bound through a ViewHolder on views_item_grid_file.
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

import java.io.File;
import java.util.ArrayList;

/**
 * 发动态时已选文件的网格：前 size() 格是文件（图标和文件名），下标 size() 的最后一格是添加。
 */
public class FilesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;

	public FilesAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count is one more than the list for the add cell, and getItem returns null there.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_grid_file, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.vw_icon);
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The add cell sets both icon and text, so a recycled file cell turns fully into the add
		// cell.
		if (position == list.size()) {
			holder.icon.setImageResource(R.drawable.vw_add_cell);
			holder.name.setText(R.string.add);
			return convertView;
		}
		// getName drops the directories, so "/sdcard/a/report.pdf" shows as "report.pdf".
		String name = new File(list.get(position)).getName();
		holder.name.setText(name);
		// 与动态正文里附件图标相同的规则
		if (name.contains(".doc") || name.contains(".docx")) {
			// contains matches anywhere and the first branch wins. ".doc" already catches ".docx",
			// and "notes.pdf.txt" gets the PDF icon because ".pdf" is tested before ".txt".
			holder.icon.setImageResource(R.drawable.doc_96);
		} else if (name.contains(".ppt") || name.contains(".pptx")) {
			holder.icon.setImageResource(R.drawable.ppt_96);
		} else if (name.contains(".xls") || name.contains(".xlsx")) {
			holder.icon.setImageResource(R.drawable.xls_96);
		} else if (name.contains(".pdf")) {
			holder.icon.setImageResource(R.drawable.pdf_96);
		} else if (name.contains(".txt")) {
			holder.icon.setImageResource(R.drawable.txt_96);
		} else {
			holder.icon.setImageResource(R.drawable.unknow_96);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
