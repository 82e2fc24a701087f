/*
 * Binds each Attachment to a views_item_attachment row: the file name, an icon picked by an
 * extension found in the name, and a line with the creator and creation time. Row views are reused
 * through a ViewHolder kept as the row's tag.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Attachment;
import com.norvelia.cjdb.R;

import java.util.List;

/**
 * 公告附件的行：按文件名后缀显示图标，下面是上传人和时间。
 */
public class AttachmentAdapter extends BaseAdapter {

	private Activity activity;
	private List<Attachment> list;

	public AttachmentAdapter(Activity activity, List<Attachment> list) {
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
		// A holder is built only for a freshly inflated row; a recycled row brings its holder back
		// through getTag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.views_item_attachment, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.vw_icon);
			holder.name = (TextView) convertView.findViewById(R.id.vw_name);
			holder.info = (TextView) convertView.findViewById(R.id.vw_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Attachment data = list.get(position);
		// A null name shows as empty and gets the unknown-format icon. contains matches anywhere
		// in the name and the first branch wins, so "plan.doc.pdf" gets the Word icon.
		String fileName = data.getFileName() == null ? "" : data.getFileName();
		holder.name.setText(fileName);
		// 与附件详情页相同的图标规则
		if (fileName.contains(".docx") || fileName.contains(".doc")) {
			holder.icon.setImageResource(R.drawable.icon_particulars_word);
		} else if (fileName.contains(".pdf")) {
			holder.icon.setImageResource(R.drawable.icon_particulars_pdf);
		} else if (fileName.contains(".pptx") || fileName.contains(".ppt")) {
			holder.icon.setImageResource(R.drawable.icon_particulars_ppt);
		} else if (fileName.contains(".txt")) {
			holder.icon.setImageResource(R.drawable.icon_particulars_txt);
		} else if (fileName.contains(".xlsx") || fileName.contains(".xls")) {
			holder.icon.setImageResource(R.drawable.icon_excel);
		} else {
			holder.icon.setImageResource(R.drawable.icon_particulars_unknow_format);
		}
		StringBuilder info = new StringBuilder();
		// Creator and time are joined by two spaces only when both are present. An empty result
		// hides the line. Visibility is set on every bind because the row may be recycled from one
		// that showed it.
		if (!TextUtils.isEmpty(data.getCreater())) {
			info.append(data.getCreater());
		}
		if (!TextUtils.isEmpty(data.getCreateTime())) {
			if (info.length() > 0) {
				info.append("  ");
			}
			info.append(data.getCreateTime());
		}
		holder.info.setText(info);
		holder.info.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
	}
}
