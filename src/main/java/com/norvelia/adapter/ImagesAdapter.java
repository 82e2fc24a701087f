/*
 * Backs the picked-images grid: each path becomes a thumbnail cell loaded through ImageUtils,
 * followed by one add cell at index size().
 */
package com.norvelia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvelia.cjdb.R;
import com.norvelia.utils.ImageUtils;
import com.norvelia.widget.ImgCallBack;

import java.util.ArrayList;

/**
 * 发动态时已选图片的网格：前 size() 格是缩略图，下标 size() 的最后一格是添加。
 */
public class ImagesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	private ImageUtils imageUtils;

	/**
	 * One callback serves all cells; it puts the bitmap on whichever view imageUtils hands back
	 * with it.
	 */
	private final ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	public ImagesAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
		this.imageUtils = new ImageUtils(context);
	}

	@Override
	public int getCount() {
		// One extra cell for add, where getItem gives null.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_grid_image, parent, false);
		}
		ImageView image = (ImageView) convertView;
		if (position == list.size()) {
			// 控件被复用成添加格: 之前请求的缩略图不再显示
			imageUtils.cancel(image);
			image.setImageResource(R.drawable.vw_add_cell);
		} else {
			// The placeholder covers a recycled cell until imageUtils hands back this path's
			// bitmap, so the previous cell's picture is not left showing.
			image.setImageResource(R.drawable.imgbg);
			imageUtils.imgExcute(image, imgCallBack, list.get(position));
		}
		return convertView;
	}
}
