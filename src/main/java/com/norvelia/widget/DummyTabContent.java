package com.norvelia.widget;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content that shows nothing: the tabs of the main screen only switch fragments, which live
 * outside the TabHost's content.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private final Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
