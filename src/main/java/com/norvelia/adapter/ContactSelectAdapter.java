/*
 * Shows Contact entries in a list. Group rows (type 0 or 1) show an arrow and no check box. Other
 * contacts show a check box whose state mirrors the contact's isSelected flag. Rows are recycled
 * through a ViewHolder in the view tag, so the icon, title bar, arrow, divider lines and check box
 * are all set again on every bind.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;

import java.util.List;

public class ContactSelectAdapter extends BaseAdapter {

	private Activity activity;
	private List<Contact> list;

	public ContactSelectAdapter(Activity a, List<Contact> list) {
		activity = a;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		ViewHolder holder;
		Contact data = list.get(i);

		if (view == null) {
			holder = new ViewHolder();
			view = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_parti, null);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.next = (ImageView) view.findViewById(R.id.next);
			holder.titleLayout = (LinearLayout) view
					.findViewById(R.id.title_layout);
			holder.line1 = view.findViewById(R.id.line1);
			holder.line2 = view.findViewById(R.id.line2);
			holder.icLayout = (RelativeLayout) view
					.findViewById(R.id.ic_layout);
			holder.partiselect = (CheckBox) view
					.findViewById(R.id.participant_select);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A default icon is chosen by type, so a recycled row never keeps an old icon: type 1 gets
		// ic_default_group, type 0 gets ic_group, and any other type gets ic_default_male.
		if (data.getType() == 1) {
			holder.icon.setImageResource(R.drawable.ic_default_group);
		} else if (data.getType() == 0) {
			holder.icon.setImageResource(R.drawable.ic_group);
		} else {
			holder.icon.setImageResource(R.drawable.ic_default_male);
		}
		// A null or empty title hides the whole title bar. Otherwise the bar is made visible
		// again, because a recycled row may have had it hidden.
		if (TextUtils.isEmpty(data.getTitle())) {
			holder.titleLayout.setVisibility(View.GONE);
		} else {
			 
			holder.title.setText(data.getTitle());
			holder.titleLayout.setVisibility(View.VISIBLE);
		}
		holder.name.setText(data.getNickName());
		// Non-group contacts hide the arrow with INVISIBLE, which keeps its space in the layout,
		// and show the check box. Groups show the arrow, and their check box is hidden further
		// down.
		if (data.getType() != 1 && data.getType() != 0) {

			holder.next.setVisibility(View.INVISIBLE);
			holder.partiselect.setVisibility(View.VISIBLE);

		} else {
			holder.next.setVisibility(View.VISIBLE);
		}

		// The last row shows line2 instead of line1. Group rows are switched to line2 just below
		// regardless of position, so for them this check has no lasting effect.
		if (i == list.size() - 1) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line2.setVisibility(View.GONE);
			holder.line1.setVisibility(View.VISIBLE);
		}

		if (data.getType() == 1 || data.getType() == 0) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
			holder.partiselect.setVisibility(View.GONE);
		}

		// The check state is taken from the model on each bind, so selection lives in the Contact
		// objects rather than in the recycled CheckBox.
		if (data.isSelected()) {
			// 将选中位置对应的复选框勾选
			holder.partiselect.setChecked(true);
		} else {
			// 去掉别的位置对应的复选框的勾选
			holder.partiselect.setChecked(false);

		}

		return view;
	}

	static final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView name;
		ImageView next;

		LinearLayout titleLayout;
		View line1;
		View line2;
		RelativeLayout icLayout;
		CheckBox partiselect;
	}

}
