/*
 * Lists contacts as numbered rows showing name and phone, and reports taps and deletions through
 * the ListViewHeight callback the caller supplies. Tapping the name or the phone passes true with
 * the row position. The delete button removes the contact from the shared list, redraws, then
 * passes false and 0.
 */
package com.norvelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.ConferenceReceiptActivity;

import java.util.List;

public class ReceiptListViewAdapter extends BaseAdapter {
	
	private int index;
	
	/**
	 * The caller's list is held by reference, so deletions made here change it too.
	 */
	private List<Contact> data;
	
	private Context context;
	
	private int layout;
	
	private boolean flag = false;
	
	private ConferenceReceiptActivity.ListViewHeight listviewheight;
	
	public ReceiptListViewAdapter(boolean flag,Context context,List<Contact> data,int layout,ConferenceReceiptActivity.ListViewHeight listviewheight){
		this.data = data;
		this.context = context;
		this.layout = layout;
		this.listviewheight = listviewheight;
		this.flag = flag;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder.number = (TextView)convertView.findViewById(R.id.receipt_number);
			holder.name = (TextView)convertView.findViewById(R.id.receipt_name);
			holder.phonenumber = (TextView)convertView.findViewById(R.id.receipt_phonenumber);
			holder.btn_delete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Contact contact = data.get(position);
		String number = null;
		// Row numbers start at 1 and are padded to two digits: position 0 shows "01", position 8
		// shows "09" and position 9 shows "10".
		if (position < 9) {
			number = "0" + (position + 1);
		}else{
			number = "" + (position + 1);
		}
		String name = contact.getNickName();
		String phonenumber = contact.getTelephone();
		holder.number.setText(number);
		holder.name.setText(name);
		holder.phonenumber.setText(phonenumber);
		// The listeners are rebuilt on every bind, so the position each one captures follows the
		// row's current contact after a deletion triggers a redraw.
		holder.phonenumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listviewheight.setlistViewHeight(true, position);
			}
		});
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listviewheight.setlistViewHeight(true, position);
			}
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removing an entry shifts every later contact up by one, and notifyDataSetChanged
				// rebinds the rows so their numbers and captured positions follow.
				data.remove(position);
				notifyDataSetChanged();
				listviewheight.setlistViewHeight(false, 0);
			}
		});
		
		return convertView;
	}
	
	static final class ViewHolder {
		private TextView number;
		private TextView name;
		private TextView phonenumber;
		private ImageButton btn_delete;
	}
	
}
