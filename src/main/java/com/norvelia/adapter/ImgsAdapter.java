/*
 * Backs the local image picker grid over the caller's data list and ticks cells found in the
 * caller's selected list. Cell 0 shows a camera drawable whose resource id is stored as a string;
 * other cells load thumbnails through ImageUtils. Clicks only go to onItemClickClass together with
 * the cell's checkbox; the adapter itself never changes selected.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norvelia.cjdb.R;
import com.norvelia.utils.ImageUtils;
import com.norvelia.widget.ImgCallBack;

import java.util.ArrayList;

/**
 * 选本地图片的网格。第 0 格是拍照，它在列表里存的是相机图标的资源 id；
 * 其余格是图片缩略图，已在选中列表里的打勾。点哪一格都交给 OnItemClickClass。
 */
public class ImgsAdapter extends BaseAdapter {

	/**
	 * 格子点击：格子的控件、下标和它的勾选框。
	 */
	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	private Context context;
	private ArrayList<String> data;
	/**
	 * This list is shared with the caller and read through contains on every bind, so ticks follow
	 * its changes once the grid is redrawn.
	 */
	private ArrayList<String> selected;
	private OnItemClickClass onItemClickClass;
	private ImageUtils imageUtils;

	private final ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	public ImgsAdapter(Context context, ArrayList<String> data,
			ArrayList<String> selected, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.selected = selected;
		this.onItemClickClass = onItemClickClass;
		this.imageUtils = new ImageUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_imgs, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.vw_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.vw_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			// 控件被复用成拍照格: 之前请求的缩略图不再显示
			imageUtils.cancel(holder.image);
			// data.get(0) must be a decimal integer string; anything else makes parseInt throw
			// NumberFormatException.
			holder.image.setImageResource(Integer.parseInt(data.get(0)));
			holder.checkBox.setVisibility(View.GONE);
		} else {
			String path = data.get(position);
			holder.image.setImageResource(R.drawable.imgbg);
			imageUtils.imgExcute(holder.image, imgCallBack, path);
			holder.checkBox.setVisibility(View.VISIBLE);
			// contains compares path strings, so a cell is ticked only when selected holds exactly
			// the same string.
			holder.checkBox.setChecked(selected.contains(path));
		}
		// A new listener is set on each bind, so a recycled view reports its current position and
		// checkbox, not those of the cell it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, holder.checkBox);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}
}
