/*
 * Builds one page of the emoji grid from the face map in the client context. The map's values are
 * drawable ids, shown with setImageResource.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvelia.cjdb.R;
import com.norvelia.service.ClientContext;
import com.norvelia.service.ClientController;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情：第 page 页的 FACE_NUM 个表情，之后一格是退格键。
 * 表情按表情表的顺序取第 page * FACE_NUM 个起。
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int page) {
		this.context = context;
		// The slice follows the map's iteration order: page 2 takes indices 2*FACE_NUM to
		// 3*FACE_NUM-1, clipped to the map size. A page past the end leaves faces empty, and the
		// start < end test keeps subList from being given start above end.
		List<Integer> all = new ArrayList<Integer>(ClientController
				.getController(context).getClientContext().getFaceMap().values());
		int start = page * ClientContext.FACE_NUM;
		int end = Math.min(start + ClientContext.FACE_NUM, all.size());
		if (start < end) {
			faces.addAll(all.subList(start, end));
		}
	}

	@Override
	public int getCount() {
		// Every page has FACE_NUM + 1 cells, so the delete key always sits at index FACE_NUM. A
		// short last page is padded with blank cells whose getItem is null.
		return ClientContext.FACE_NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.views_item_face, parent, false);
		}
		ImageView face = (ImageView) convertView;
		if (position == ClientContext.FACE_NUM) {
			face.setImageResource(R.drawable.vw_face_del);
		} else if (position < faces.size()) {
			face.setImageResource(faces.get(position));
		} else {
			face.setImageDrawable(null);
		}
		return convertView;
	}
}
