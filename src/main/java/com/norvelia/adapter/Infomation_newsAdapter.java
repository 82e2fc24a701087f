/*
 * Shows InfomationNews items in rows with title, content, monad and time text. The row layout is
 * inflated only when no recycled view is given; otherwise the holder kept in the view's tag is
 * reused. Count, item and id all come straight from the list and the position.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.InfomationNews;
import com.norvelia.cjdb.R;

import java.util.List;

public class Infomation_newsAdapter extends BaseAdapter {
	private List<InfomationNews>  data;
	private LayoutInflater inflater;
	public Infomation_newsAdapter(List<InfomationNews> data,Context context){
		this.data=data;
		this.inflater=LayoutInflater.from(context);//inflater item布局
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/* (non-Javadoc)
	 * 重写getView
	 */
	@Override
	public View getView(int position, View contentview, ViewGroup parent) {
		ViewHoulder houlder;
		if (contentview==null) {
			houlder=new ViewHoulder();
			// Passing parent with attachToRoot false gives the row layout params from the list
			// without adding it here; the ListView attaches it itself.
			contentview=inflater.inflate(R.layout.information_listview_muban_copy, parent, false);
			houlder.imageView_information_notic_read=(ImageView) contentview.findViewById(R.id.imageView_information_notic_read);
			houlder.textView_title=(TextView) contentview.findViewById(R.id.textView_information_title);
			houlder.textView_content=(TextView) contentview.findViewById(R.id.textView_information_content);
			houlder.textView_monad=(TextView) contentview.findViewById(R.id.textView_information_monad);
			houlder.textView_time=(TextView) contentview.findViewById(R.id.textView_information_time);
			contentview.setTag(houlder);
		}else {
			houlder=(ViewHoulder) contentview.getTag();
		}
		// All four texts are rewritten on every call, since a recycled row still holds the
		// previous item's text.
		houlder.textView_title.setText(data.get(position).getTitle());
		houlder.textView_content.setText(data.get(position).getContent());
		houlder.textView_monad.setText(data.get(position).getMonad());
		houlder.textView_time.setText(data.get(position).getTime());
		return contentview;
	}
	
	/**
	 * Kept in the row's tag so that the findViewById lookups run only once per inflated row.
	 */
	private class ViewHoulder{
		private  ImageView imageView_information_notic_read;
		private  TextView textView_title;
		private  TextView textView_content;
		private  TextView textView_monad;
		private  TextView textView_time;
	}

}
