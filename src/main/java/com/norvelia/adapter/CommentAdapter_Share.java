/*
 * Binds a list of Comment objects to list rows, one row per comment, showing the author's name,
 * time and text. New rows are inflated from item_comment. Recycled rows reuse a ViewHolder stored
 * in the view's tag. getCount and getView both read the caller's list directly, so the row count
 * and contents follow that list.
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

import com.norvelia.bean.Comment;
import com.norvelia.cjdb.R;

import java.util.List;

public class CommentAdapter_Share extends BaseAdapter {
    private static final String TAG = "CommentAdapter_Share";
    private Activity activity;
    /**
     * Held by reference and indexed directly by getCount and getView, so the valid positions run
     * from 0 to list.size() - 1.
     */
    private List<Comment> list;
    
	public CommentAdapter_Share(Activity a, List<Comment> l) {
        activity = a;
        list = l;
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        Comment data = list.get(position);
        ViewHolder holder;
        
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // four child views are looked up once. Storing the holder as the tag lets later reuse skip
        // the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_comment, null);

            holder.icon_comment = (ImageView) convertView.findViewById(R.id.icon_comment);

            holder.name_comment = (TextView) convertView.findViewById(R.id.name_comment);

            holder.time_comment = (TextView) convertView.findViewById(R.id.time_comment);

            holder.text_comment = (TextView) convertView.findViewById(R.id.text_comment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //加载图片
        if (TextUtils.isEmpty(data.getIcon_comment())) {
            holder.icon_comment.setImageResource(R.drawable.ic_male);
        }
        holder.name_comment.setText(data.getName_comment());
        holder.time_comment.setText(data.getTime_comment());
        holder.text_comment.setText(data.getText_comment());
        Log.d(TAG, "data :"+data);
        
        return convertView;
	}
	
	/**
	 * Caches the child views of one row so that rebinding a recycled view avoids repeated lookups.
	 */
	static final class ViewHolder {
		ImageView icon_comment;
		TextView name_comment;
        TextView time_comment;
        TextView text_comment;
	}

}
