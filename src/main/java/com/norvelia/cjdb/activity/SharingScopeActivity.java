/*
 * Lets the user choose one of two share ranges and a set of groups that may see a shared item,
 * then returns both to the calling activity. onCreate reads the incoming range and selected group
 * ids, binds an adapter to the list field and starts getData. getData fetches the group list on a
 * worker thread and posts a result code to myHandler. myHandler then updates the list or the
 * loading footer on the main thread and clears isRequesting. A 20-second timeout runnable posts
 * its own code if no reply is handled first, and confirm sends back the current range and the ids
 * of the selected groups.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvelia.adapter.GroupVisibleAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Group;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharingScopeActivity extends BaseNotifActivity implements
		View.OnClickListener {

	private Button back_btn, send_confirm;
	private RelativeLayout relativeLayout1, relativeLayout2;
	private ImageButton imageButton1, imageButton2;
	private ListView listView;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	/**
	 * Starts true so a tap on the footer's reload text is ignored until the first request has been
	 * answered; myHandler resets it after each handled message.
	 */
	private boolean isRequesting = true;
	private GroupVisibleAdapter adapter;
	private List<Group> list;
	private int shareRange;
	private ArrayList<String> groupVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharing_scope);
		shareRange = getIntent().getIntExtra("shareRange", 0);
		// These ids preselect matching groups in getData, and the same list is later cleared and
		// refilled as the returned selection.
		groupVisible = getIntent().getStringArrayListExtra("groupVisible");

		initViews();
		setListeners();
		initData();
	}

	private void initData() {
		list = new ArrayList<Group>();
		// The adapter holds the same list instance that myHandler clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		adapter = new GroupVisibleAdapter(this, list);
		listView.setAdapter(adapter);
		setRange(shareRange);
		getData();
	}

	private void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		send_confirm = (Button) findViewById(R.id.send_confirm);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		listView = (ListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout
				.findViewById(R.id.listview_foot_more);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.listview_foot_progress);
	}

	private void setListeners() {
		back_btn.setOnClickListener(this);
		send_confirm.setOnClickListener(this);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		loadingTextView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Group group = list.get(arg2);
				group.setSelected(!group.isSelected());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_confirm:
			Intent it = new Intent();
			it.putExtra("shareRange", shareRange);
			// Reuses the list read from the incoming intent, emptying it and adding the id of each
			// group still selected, so any id the user unchecked is dropped.
			groupVisible.clear();
			for (Group group : list) {
				if (group.isSelected()) {
					groupVisible.add(group.getId());
				}
			}
			it.putStringArrayListExtra("groupVisible", groupVisible);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.relativeLayout1:
			setRange(0);
			break;
		case R.id.relativeLayout2:
			setRange(1);
			break;
		case R.id.listview_foot_more:
			// Skips the tap while a request is pending, so a second thread and timeout are not
			// started.
			if (!isRequesting) {
				loadingTextView.setText(R.string.loading);
				loadingProgressBar.setVisibility(View.VISIBLE);
				getData();
			}
			break;
		}
	}

	/**
	 * Range 0 checks the first option; any other value checks the second and is stored as given.
	 */
	void setRange(int range) {
		if (range == 0) {
			imageButton1.setBackgroundResource(R.drawable.sharing_checkbox_checked);
			imageButton2.setBackgroundResource(R.drawable.sharing_checkbox_unchecked);
		} else {
			imageButton2.setBackgroundResource(R.drawable.sharing_checkbox_checked);
			imageButton1.setBackgroundResource(R.drawable.sharing_checkbox_unchecked);
		}
		shareRange = range;
	}

	private void getData() {
		// Without a connection no thread or timeout is started, and code 1000 goes straight to the
		// handler.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 20000);// 第二个参数timeout 项目中定义的超时runnable

			new Thread() { // 访问网络 获取数据
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// The message starts as a failure (1004) and only becomes success (1003) after
					// parsing, so a null response is reported as that failure.
					msg.what = 1004;// 错误返回
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						String result = HttpService.getMyGroupList();
						if (result != null) {
							JSONObject json = new JSONObject(result);
							JSONArray resArray = json.getJSONArray("RESULT");
							List<Group> groups = new ArrayList<Group>();
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);
								Group data = new Group();
								data.setId(resObj.getString("id"));
								data.setName(resObj.getString("name"));
								// A fetched group starts selected when its id is among those
								// passed in; e.g. with ids ["7"], an entry with id "7" starts
								// checked and one with id "9" does not.
								for (String id : groupVisible) {
									if (data.getId().equals(id)) {
										data.setSelected(true);
									}
								}
								groups.add(data);
							}
							msg.obj = groups;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;// 错误
						msg.what = 1002;
					}
					if (isRequesting) // 死掉后超过20秒 后不发了 防止 20秒后 跳两次
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);// 网络错误
		}
	}

	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Every handled message cancels the pending timeout, so code 1001 only arrives when
			// nothing was handled within 20 seconds.
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1000:// 无网络
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				break;
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				break;
			case 1002:// 访问数据失败
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				break;
			case 1003:// 完成
				// Replaces rather than appends, so a reload after a failure does not duplicate
				// groups.
				list.clear();
				list.addAll((List<Group>) msg.obj);
				adapter.notifyDataSetChanged();
				// An empty result hides the list and leaves a footer that can no longer be tapped,
				// so no further reload can start from it.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					loadingTextView.setText(getString(R.string.all_loaded));
					loadingTextView.setClickable(false);
					loadingProgressBar.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				break;
			case 1004:// 错误
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				break;

			}
			// Cleared for every code, including the timeout. This re-enables the reload tap and
			// makes a worker thread that answers later drop its message.
			isRequesting = false;
		}
	};
	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;// 超时
			myHandler.sendMessage(msg);
		}
	};
}
