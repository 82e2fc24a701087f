/*
 * Binds a list of Group records to rows showing a name, a profile and an icon, reusing recycled
 * rows through a ViewHolder kept in each row's tag. Icons are loaded by the shared ImageLoader
 * using one set of display options built in the constructor, which also hands the loader the
 * session cookie. The last row swaps its divider for a second one.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Group;
import com.norvelia.cjdb.R;
import com.norvelia.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	/**
	 * One process-wide loader instance, so the cookie set in the constructor applies to the
	 * instance as a whole.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Activity activity;
	private List<Group> list;

	public GroupAdapter(Activity activity, List<Group> list) {
		super();
		this.activity = activity;
		this.list = list;
		// Stub, empty-URI and failure cases all show ic_default, and loaded images are cached both
		// in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default)
				.cacheInMemory().cacheOnDisc()
				.build();
		// HttpUtils.JSESSIONID is read once, when the adapter is built, and passed to the loader
		// as a JSESSIONID cookie string.
		imageLoader.setCookie("JSESSIONID=" + HttpUtils.JSESSIONID);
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
	public View getView(int position, View view, ViewGroup parent) {
		Group data = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.item_group, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.count = (TextView) view.findViewById(R.id.count);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.line1 = view.findViewById(R.id.line1);
			viewHolder.line2 = view.findViewById(R.id.line2);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.title.setText(data.getName());
		viewHolder.content.setText(data.getProfile());
		Log.e("data.getImg", "" + data.getImg());

		// An empty or null image path shows the local ic_group icon without calling the loader.
		if (TextUtils.isEmpty(data.getImg())) {
			viewHolder.icon.setImageResource(R.drawable.ic_group);
		} else {
		imageLoader.displayImage(data.getImg(), viewHolder.icon, options);
		}

		// Both dividers are set on every call because recycled rows keep their earlier visibility;
		// only the last position shows line2.
		if (position == list.size() - 1) {
			viewHolder.line1.setVisibility(View.GONE);
			viewHolder.line2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line2.setVisibility(View.GONE);
			viewHolder.line1.setVisibility(View.VISIBLE);
		}

		return view;
	}

	static final class ViewHolder {
		ImageView icon;
		TextView count;
		TextView title;
		TextView content;
		View line1;
		View line2;
	}

}
