package com.norvelia.widget.xlistivew;

import android.content.Context;
import android.util.AttributeSet;

import com.norvelia.cjdb.R;

/**
 * The chat's message list: an XListView whose pull-down loads older messages (the listener's
 * onRefresh) instead of refreshing.
 */
public class MsgListView extends XListView {

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.string.widgets_pull_to_load_older,
				R.string.widgets_release_to_load_older, R.string.loading);
	}
}
