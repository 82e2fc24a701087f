/*
 * Supplies the inflated contacts layout as its middle content through init, with no listeners and
 * an ID of 0.
 */
package com.norvelia.cjdb.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvelia.cjdb.R;

public class ContactsActivity extends BaseView {

	public ContactsActivity(Context context) {
		super(context);
	}
	@Override
	protected void init() {
		showInMiddle = (ViewGroup) View.inflate(context, R.layout.contacts,
				null);
	}

	@Override
	protected void setListener() {
		
	}
	@Override
	public int getID() {
		return 0;
	}


}
