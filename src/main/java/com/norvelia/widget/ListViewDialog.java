/*
 * Dialog whose whole content is a ListView, built in onCreate from the given strings with one row
 * per string in a row layout. A tap passes the dialog and the tapped position to the listener.
 * Touching outside the dialog cancels it.
 */
package com.norvelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvelia.cjdb.R;

import java.util.List;

/**
 * Dialog listing a few choices; a tap calls the listener with which = the row's index in the
 * list given. The listener closes the dialog.
 */
public class ListViewDialog extends Dialog {
	private final List<String> items;
	private DialogInterface.OnClickListener onClickListener;

	public ListViewDialog(Context context, List<String> items) {
		super(context, R.style.Dialog);
		this.items = items;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * It may be set before or after show(), because the row click handler reads the field at tap
	 * time.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		onClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(getContext());
		listView.setBackgroundResource(R.color.widgets_dialog_bg);
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				R.layout.widgets_list_dialog_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onClickListener != null) {
					// position equals the index in items, since this ListView has no header rows.
					onClickListener.onClick(ListViewDialog.this, position);
				}
			}
		});
		setContentView(listView);
	}
}
