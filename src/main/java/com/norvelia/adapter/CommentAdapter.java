/*
 * Adapter that lists Comment objects with their content, person and date, and lets each row expand
 * or collapse its content. Each Comment stores its own max line count, 3 when collapsed and 100
 * when expanded. moreClickListener flips that count for the row whose position sits in the "more"
 * view's tag, then calls notifyDataSetChanged so that getView reapplies setMaxLines and the label.
 * Edit icons and a trailing pen image appear only when the adapter was built with comments_isEdit
 * and the comment itself reports isEdit.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.Comment;
import com.norvelia.cjdb.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private static final String TAG = "CommentAdapter";
	private Activity activity;
	private List<Comment> list;
	/**
	 * Fixed at construction; it gates edit mode for every row.
	 */
	private boolean comments_isEdit;
	public CommentAdapter(Activity activity,List<Comment> list,boolean comments_isEdit){
		this.activity = activity;
		this.list = list;
		this.comments_isEdit = comments_isEdit;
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
		ViewHolder viewHold = null;
		if(convertView == null){
			viewHold = new ViewHolder();
			convertView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_coment_item, null);
			viewHold.textView01 = (TextView)convertView.findViewById(R.id.textView01);
			viewHold.textView02 = (TextView)convertView.findViewById(R.id.textView02);
			viewHold.textView03 = (TextView)convertView.findViewById(R.id.textView03);
			viewHold.mMore = (TextView) convertView.findViewById(R.id.tv_more);
			viewHold.handle_advice_icon = (ImageView) convertView.findViewById(R.id.handle_advice_icon);
			viewHold.delete_advice_icon = (ImageView) convertView.findViewById(R.id.delete_advice_icon);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row can represent a different position; the shared
		// listener reads it back.
		viewHold.mMore.setTag(Integer.valueOf(position));
		viewHold.mMore.setOnClickListener(moreClickListener);
		final TextView content = viewHold.textView01;
		final TextView More = viewHold.mMore;
		// the "more" toggle is only shown when the text needs more than three lines
		content.post(new Runnable() {
				@Override
				public void run() {
						if(content.getLineCount() <= 3){
							More.setVisibility(View.GONE);
						}else{
							More.setVisibility(View.VISIBLE);
						}
				}
		});
		if(comments_isEdit && data.isEdit()){
				ImageSpan span = new ImageSpan(activity, R.drawable.penn_normal);
				// The trailing space is a placeholder that the pen image span replaces. For
				// content "ok", the text is "\t\tok " of length 5 and the span covers [4, 5).
				SpannableString spanStr = new SpannableString("\t\t"+data.getCommentContent()+" ");
				spanStr.setSpan(span,spanStr.length()-1, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				viewHold.textView01.setText(spanStr);
				viewHold.handle_advice_icon.setVisibility(View.VISIBLE);
				viewHold.delete_advice_icon.setVisibility(View.VISIBLE);
		}else{
			viewHold.textView01.setText("\t\t"+data.getCommentContent());
			viewHold.handle_advice_icon.setVisibility(View.GONE);
			viewHold.delete_advice_icon.setVisibility(View.GONE);
		}
		viewHold.textView02.setText(data.getCommentPerson());
		viewHold.textView03.setText(data.getCommentDate());
		// Stored per comment so that an expanded row stays expanded when its view is recycled.
		viewHold.textView01.setMaxLines(data.getMaxLine());
		// Exactly 3 shows the tv_more label; any other count shows tv_close.
		if(data.getMaxLine()==3){
			viewHold.mMore.setText(R.string.tv_more);
		}else{
			viewHold.mMore.setText(R.string.tv_close);
		}
		return convertView;
	}
	
	private View.OnClickListener moreClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Relies on the Integer tag that getView set on this view.
			int position = (Integer) v.getTag();
			Comment data=list.get(position);
			// Switches 3 to 100; any other value, including 100, goes back to 3.
			if(data.getMaxLine()==3){
				data.setMaxLine(100);
			}else{
				data.setMaxLine(3);
			}
			notifyDataSetChanged();
		}
	}; 

	final static class ViewHolder{
		TextView textView01,textView02,textView03,mMore;
		ImageView handle_advice_icon,delete_advice_icon;
	}

}
