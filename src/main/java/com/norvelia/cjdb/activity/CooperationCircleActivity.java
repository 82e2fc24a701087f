/*
 * Hosts three fragment tabs (public shares, groups and private shares) under the tags tab1, tab2
 * and tab3, with header buttons to go back, publish a share or create a group. The create button
 * is shown only while the groups tab is current. Results from the launched screens arrive in
 * onActivityResult. It ignores anything but RESULT_OK and forwards the returned group, share item
 * or comment update to the fragment found by its tab tag.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Group;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;

/**
 * 合作圈页面
 */
public class CooperationCircleActivity extends BaseNotifActivity implements
		View.OnClickListener,TabHost.OnTabChangeListener {

	private static final String TAG = "CooperationCircleActivity";
	private Button back_button;
	private Button publish_button;
	private Button add_button;
	private FragmentTabHost tabHost;
	private ClientController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation_circle);
		controller = ClientController.getController(getApplicationContext());
		// The tab host and the buttons must exist before setListeners attaches to them.
		initTabHost();
		initViews();
		setListeners();
	}

	private void setListeners() {
		back_button.setOnClickListener(this);
		publish_button.setOnClickListener(this);
		add_button.setOnClickListener(this);
		tabHost.setOnTabChangedListener(this);
	}

	private void initViews() {
		back_button = (Button) findViewById(R.id.back_button);
		publish_button = (Button) findViewById(R.id.publish_button);
		add_button = (Button) findViewById(R.id.add_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.add_button:
			ClientController.getController(getApplicationContext()).goCreateGroupActivity(this);
			break;
		case R.id.publish_button:
			ClientController.getController(getApplicationContext()).goShareSendActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String arg0) {
		// arg0 is the tab tag, so the create button appears only for the groups tab.
		if (arg0.equals("tab2")) {
			add_button.setVisibility(View.VISIBLE);
		} else {
			add_button.setVisibility(View.GONE);
		}
	}

	private void initTabHost() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getIndicator(getString(R.string.the_public))),
				SharePublicFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getIndicator(getString(R.string.group))),
				XAllGroupFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getIndicator(getString(R.string.the_private))),
				SharePrivateFragment.class, null);
		// This runs before the tab listener is attached, so no onTabChanged fires for the first
		// tab and the create button starts with its layout visibility.
		tabHost.setCurrentTab(0);
	}

	/**
	 * Builds a tab label view from tab_indicator that shows the given text.
	 */
	private View getIndicator(String name) {
		View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) v.findViewById(R.id.textView);
		tv.setText(name);
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Non-OK results leave every tab unchanged.
		if(arg1 == RESULT_OK){
			switch(arg0){
			// Code 1 passes a created group to the groups fragment. The lookup returns null if
			// that tab's fragment has not been created, and the group is then dropped.
			case 1:
				Group group = (Group) arg2.getExtras().getSerializable("group");
				XAllGroupFragment fragment = (XAllGroupFragment) getSupportFragmentManager().findFragmentByTag("tab2");
				if (fragment != null)
					fragment.createGroupFinish(group);
				break;
			// Codes 14 and 15 both add the returned share item to the public tab.
			case 14:
				ShareItem shareitem  = (ShareItem) arg2.getExtras().getSerializable("shareitem");
				SharePublicFragment sharefragment = (SharePublicFragment) getSupportFragmentManager().findFragmentByTag("tab1");
				if (sharefragment != null)
					sharefragment.addShareItem(shareitem);
				break;
				
			case 15:
				ShareItem shareitem_forward  = (ShareItem) arg2.getExtras().getSerializable("shareitem");
				SharePublicFragment sharefragment_forward = (SharePublicFragment) getSupportFragmentManager().findFragmentByTag("tab1");
				if (sharefragment_forward != null)
					sharefragment_forward.addShareItem(shareitem_forward);
				break;
			case 16:
				// Code 16 sends the same creation time and comment count to both the public and
				// the private share tabs, with the count defaulting to 0.
				int publiccommentcount = arg2.getIntExtra("commentcount", 0);
				String publiccreatetime = arg2.getStringExtra("createtime");
				SharePublicFragment publicsharefragment = (SharePublicFragment) getSupportFragmentManager().findFragmentByTag("tab1");
				if (publicsharefragment != null)
					publicsharefragment.changecurrentcomment(publiccreatetime, publiccommentcount);
				
				int privatecommentcount = arg2.getIntExtra("commentcount", 0);
				String privatecreatetime = arg2.getStringExtra("createtime");
				SharePrivateFragment privatesharefragment = (SharePrivateFragment) getSupportFragmentManager().findFragmentByTag("tab3");
				if (privatesharefragment != null)
					privatesharefragment.changecurrentcomment(privatecreatetime, privatecommentcount);
				break;
				
                	
			}
		}
		super.onActivityResult(arg0, arg1, arg2);

	}
}
