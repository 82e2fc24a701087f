/*
 * Lists mail entries, with each row showing a formatted send time, the sender, the subject and a
 * content line taken from a JSONMailUtlis item. Rows are inflated from the layout id given to the
 * constructor. Views are looked up on every call with no holder, and a recycled view is reused
 * only for its inflated layout.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvelia.bean.JSONMailUtlis;
import com.norvelia.cjdb.R;
import com.norvelia.utils.TimeUtils;

import java.util.List;

public class MailsContentAdapter extends BaseAdapter {
	private List<JSONMailUtlis> data;
	private Context context;
	private int layout;
	/**
	 * Leaves data, context and layout unset. getCount and getView dereference them, so only the
	 * three-argument constructor yields a working adapter.
	 */
	public MailsContentAdapter(){
		
	}
	public MailsContentAdapter(List<JSONMailUtlis> data,
			Context context, int layout ) {
		this.data=data;
		this.context=context;
		this.layout=layout;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
				LayoutInflater inflater=LayoutInflater.from(context);
				convertView=inflater.inflate(layout, null);
			}
		    TextView tv_sentdate=(TextView) convertView.findViewById(R.id.tv_sentdate);
		    TextView tv_from=(TextView) convertView.findViewById(R.id.tv_from);
		    TextView tv_subject=(TextView) convertView.findViewById(R.id.tv_subject);
		    TextView tv_content=(TextView) convertView.findViewById(R.id.tv_content);
		    
		    // The send date must be text in yyyy-MM-dd HH:mm:ss form. It is turned into a long and
		    // then formatted by TimeUtils.getChatTime for display.
		    long dates=TimeUtils.stringToLong(data.get(position).getSendData().toString(),"yyyy-MM-dd HH:mm:ss");
		    
		    tv_sentdate.setText(TimeUtils.getChatTime(dates));
		    // The toString calls require the sender, title and content fields to be non-null.
		    tv_from.setText(data.get(position).getFromName().toString());
		    String subject=data.get(position).getTitle().toString();
		    tv_subject.setText(subject);
		    String content=data.get(position).getContent().toString();
		    // The content field can arrive as the literal string "null", in which case the subject
		    // is shown instead. For example, title "Meeting" with content "null" gives a content
		    // line reading "Meeting".
		    if ("null".equals(content)) {
		    	tv_content.setText(subject);
			}else {
				tv_content.setText(content);
			}
		return convertView;
	}

}
