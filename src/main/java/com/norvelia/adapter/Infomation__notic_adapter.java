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

/**
 * Adapter over InfomationNews items, using the same item layout as Infomation_newsAdapter.
 */
public class Infomation__notic_adapter extends BaseAdapter {
	private List<InfomationNews>  data;
	private LayoutInflater inflater;
	public Infomation__notic_adapter(List<InfomationNews> data,Context context){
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
		// The item id is just the position, so ids change when the list is reordered.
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
			// Passing parent with false gives the row the parent's layout params without attaching
			// it; the ListView attaches the row itself.
			contentview=inflater.inflate(R.layout.information_listview_muban_copy, parent, false);
			houlder.imageView_read=(ImageView) contentview.findViewById(R.id.imageView_information_notic_read);
			houlder.textView_title_notic=(TextView) contentview.findViewById(R.id.textView_information_title);
			houlder.textView_content_notic=(TextView) contentview.findViewById(R.id.textView_information_content);
			houlder.textView_monad_notic=(TextView) contentview.findViewById(R.id.textView_information_monad);
			houlder.textView_time_notic=(TextView) contentview.findViewById(R.id.textView_information_time);
			contentview.setTag(houlder);
		}else {
			// A recycled row reuses its holder, so each text below must be rewritten for the new
			// position.
			houlder=(ViewHoulder) contentview.getTag();
		}
		houlder.textView_title_notic.setText(data.get(position).getTitle());
		houlder.textView_content_notic.setText(data.get(position).getContent());
		houlder.textView_monad_notic.setText(data.get(position).getMonad());
		houlder.textView_time_notic.setText(data.get(position).getTime());
		if (data.get(position).isCheckin()) {
			houlder.imageView_read.setVisibility(View.GONE);
		}else {
			houlder.imageView_read.setVisibility(View.GONE);
		}
		
		
		return contentview;
	}
	
	private class ViewHoulder{
		private  ImageView imageView_read;
		private  TextView textView_title_notic;
		private  TextView textView_content_notic;
		private  TextView textView_monad_notic;
		private  TextView textView_time_notic;
	}

}
