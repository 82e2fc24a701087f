/*
 * Base for screen parts that are not Activities. A subclass builds its views in init, keeps its
 * root in showInMiddle (which getChild and findViewById use) and wires clicks in setListener.
 */
package com.norvelia.cjdb.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class BaseView implements View.OnClickListener {

	protected Context context;
	protected ViewGroup showInMiddle;

	protected Bundle bundle;

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	protected abstract void init();

	protected abstract void setListener();

	/**
	 * init and setListener run inside this constructor, before any subclass field initializers.
	 * bundle is still null at that point unless it was passed to the varargs constructor.
	 */
	public BaseView(Context mcontext) {
		this.context = mcontext;
		init();
		setListener();
	}

	public BaseView(Context mcontext, Bundle... bundle) {
		this.context = mcontext;
		if (null != bundle && bundle.length > 0) {
			this.bundle = bundle[0];
		}
		init();
		setListener();
	}

	public View getChild() {
		// Sets MATCH_PARENT RelativeLayout params only when the root has none, so params the
		// subclass set are kept.
		if (showInMiddle.getLayoutParams() == null) {
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			showInMiddle.setLayoutParams(mParams);
		}
		return showInMiddle;
	}

	public interface onTitleClickListener {
		public void setOnTitleLeftButtonListener(View v);

		public void setOnTitleRightButtonListener(View v);
	}

	@Override
	public void onClick(View arg0) {
	}

	protected View findViewById(int id) {
		return showInMiddle.findViewById(id);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public abstract int getID();
}
