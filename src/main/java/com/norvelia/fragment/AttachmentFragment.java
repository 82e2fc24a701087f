/*
 * Shows a notice's attachments and opens the tapped one in one of two screens. The host must call
 * setData only after onCreateView has run, because setData uses the list and empty views found
 * there. The list it receives is the one the click listener reads by position. An item of type 1
 * opens a screen that gets the whole attachment as a serializable extra; any other type opens a
 * text screen that gets only the file GUID and number.
 */
package com.norvelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.AttachmentAdapter;
import com.norvelia.bean.Attachment;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.AccessoryTextActivity;
import com.norvelia.cjdb.activity.NoticeAttachmentActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 公告附件
 */
public class AttachmentFragment extends Fragment {
	private ListView listView;
	private TextView emptyView;

	private AttachmentAdapter adapter;//附件适配器
	/**
	 * The click listener reads this list by position. It stays null until setData runs.
	 */
	private List<Attachment> list;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attachment, container, false);

		listView = (ListView) view.findViewById(R.id.listView);

		emptyView = (TextView) view.findViewById(R.id.empty_view);

		setListener();

		return view;
	}



	//接收公告数据
	public void setData(List<Attachment> list) {
		this.list = list;


		// A null list throws here. An empty list hides the ListView and shows the empty view, and
		// any earlier adapter is left in place behind the hidden list.
		if (list.size() > 0) {
			adapter = new AttachmentAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}



	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that was given to the adapter, so rows and
				// items line up.
				if (list.get(position).getType() == 1) {
					Intent it = new Intent(getActivity(), NoticeAttachmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("attachment",(Serializable) list.get(position));
					it.putExtras(bundle);
					startActivity(it);
				} else {
					Intent it = new Intent(getActivity(), AccessoryTextActivity.class);
					it.putExtra("fileGUID", list.get(position).getFileGUID());
					it.putExtra("filenumber",list.get(position).getNumber());  //附件的序号
					startActivity(it);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Returning true consumes the long press, so the same touch does not also fire the
				// item click above.
				return true;
			}

		});

	}

	private void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
}
