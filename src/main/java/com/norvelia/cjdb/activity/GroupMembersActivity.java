/*
 * Shows the members of the group passed in the launching intent, loading them from the server on a
 * worker thread. getData sets isRequesting, arms a 30-second timeout and starts a thread that
 * parses TOTAL_COUNT and RESULT into Contacts. The thread hands its outcome to myHandler as code
 * 1000 to 1004, and the handler updates the shared list, the footer and the start/end window on
 * the UI thread. Pull to refresh empties the list and resets the window before calling getData.
 * Scrolling the footer into view calls getData again while more rows remain, and isRequesting
 * keeps refresh and scroll from starting a second request.
 */
package com.norvelia.cjdb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.MemberAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Contact;
import com.norvelia.bean.Group;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersActivity extends BaseNotifActivity implements
		View.OnClickListener {
	private static final String TAG = "MyGroupActivity";
	/**
	 * Read once from the intent in onCreate; only its id is used, to build the request.
	 */
	private Group group;
	private ClientController controller;

	private TextView foot_more;
	private ProgressBar foot_progress;

	private PullToRefreshListview listView;
	private MemberAdapter adapter;

	private Button backBtn;

	private View loadMoreView;
	/**
	 * Last TOTAL_COUNT from the server; it stays 0 until the first success, so no scroll load can
	 * start before then.
	 */
	private int totalCount = 0;
	private final int ROW_COUNT = 1000;
	/**
	 * The request itself takes only the group id; start and end serve to decide whether more rows
	 * remain, and onRefresh restores these same starting values.
	 */
	private int start = 0;
	private int end = 999;

	/**
	 * Backing list shared with MemberAdapter; rows are appended only on success and removed only
	 * by pull to refresh, both on the UI thread.
	 */
	private List<Contact> list = new ArrayList<Contact>();

	/**
	 * True from getData until myHandler handles a result or the timeout; the worker thread reads
	 * it to decide whether to deliver its result.
	 */
	private boolean isRequesting = false;
	/**
	 * 请求消息的Handler
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden so it also sees the message carrying the posted
			// timeout runnable; super runs that runnable first, and since that message's what is 0
			// no case matches.
			super.dispatchMessage(msg);
			// Any message, including the timeout itself, cancels the pending timeout. isRequesting
			// is cleared after every case, but not by the timeout's own runnable.
			removeCallbacks(timeout);
			switch (msg.what) {

			// msg.obj must be the Exception caught in the worker thread.
			case 1002:// 连接异常
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1001:// 超时
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				// The toast depends on isRequesting still being true, which the callback check at
				// the end keeps when the timeout runnable's own message is dispatched.
				if (isRequesting)
					showToast(getString(R.string.connection_timeout));
				break;
			case 1000:// 无网络连接
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// The only case that makes the footer visible again; getData and onRefresh also
				// send it directly when there is no network.
				loadMoreView.setVisibility(View.VISIBLE);
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				showToast(getString(R.string.no_connection));
				break;
			case 1003:// 成功
				// Appends rather than replaces, so a refresh relies on onRefresh having cleared
				// the list first.
				list.addAll((List<Contact>) msg.obj);
				totalCount = msg.arg1;
				// After a successful load the window moves forward by ROW_COUNT.
				// Starting from start 0 and end 999 it becomes start 1000 and end
				// 1999. The footer below shows loading only while TOTAL_COUNT
				// exceeds start.
				start = end + 1;
				end = end + ROW_COUNT;
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				// With TOTAL_COUNT 1500 after the first page, start is 1000, so the footer keeps
				// showing loading and scrolling to it triggers another getData.
				if (totalCount > start) {
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.loading);
				} else {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.all_loaded);
				}
				break;
			case 1004:// 失败
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				// Reached when the server returned null; msg.obj then holds the cannot-connect
				// text set before the request.
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			}
			// Messages that carry a Runnable, such as the timeout posted with postDelayed, keep
			// the flag, so the 1001 they send still sees a running request.
			if (msg.getCallback() == null)
				isRequesting = false;
		}
	};

	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);

		// The launching intent must carry extras with a Group under "group"; its id is read later
		// on the worker thread.
		group = (Group) getIntent().getExtras().getSerializable("group");
		controller = ClientController.getController(this);

		// Views must exist before listeners are attached, and the adapter must be set before
		// getData, because every handler case calls adapter.notifyDataSetChanged.
		initViews();
		setListeners();
		setAdapter();

		getData();
	}

	/**
	 * 初始化视图.
	 */
	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_btn);
		listView = (PullToRefreshListview) findViewById(R.id.listView);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		// The footer is disabled and not clickable, so tapping it does nothing; loading more is
		// driven by scrolling instead.
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
	}

	/**
	 * 注册事件监听器.
	 */
	private void setListeners() {
		// 返回
		backBtn.setOnClickListener(this);
		// 长摁
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// 列表项的单击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position = position - 1;// 纠正position，跳过列表头
				// With 3 members, tapping the footer gives position 4, corrected to 3, which fails
				// the bound and opens nothing.
				if (position >= 0 && position < list.size()) {
					controller.goContactDetailActivity(
							GroupMembersActivity.this, list.get(position));
				}
			}
		});
		// 滚动时
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// A load starts only when no request is running and TOTAL_COUNT exceeds start.
				if (!isRequesting && totalCount > start) {
					boolean scrollEnd = false;
					try {
						// The footer must be the last visible row; any exception counts as not
						// being at the end.
						if (view.getPositionForView(loadMoreView) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
						e.printStackTrace();
					}
					if (scrollEnd) {
						foot_more.setText(R.string.loading);
						foot_progress.setVisibility(View.VISIBLE);
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// 刷新
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignored while a request runs, so a pull during loading neither clears the list
				// nor starts a second thread.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(GroupMembersActivity.this)) {
						// Clearing the list and resetting start and end before getData makes case
						// 1003 rebuild the list from empty.
						list.clear();
						adapter.notifyDataSetChanged();
						start = 0;
						end = 999;
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);
	}

	/**
	 * 数据适配.
	 */
	private void setAdapter() {
		adapter = new MemberAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 提示信息.
	 * 
	 * @param str
	 *            显示的信息
	 */
	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 监听退出键.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// Armed before the thread starts; myHandler cancels it on the next message it handles.
			myHandler.postDelayed(timeout, 30000);

			new Thread() {
				public void run() {

					super.run();
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						String result = HttpService
								.getGroupMembersList(group.getId());
						// A null result keeps the 1004 set above.
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							int count = obj.getInt("TOTAL_COUNT");
							JSONArray resArray = obj.getJSONArray("RESULT");
							List<Contact> rows = new ArrayList<Contact>();
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);
								Contact data = new Contact();
								// A missing id, nickName or isManager key throws and turns the
								// whole page into a 1002.
								data.setId(resObj.getString("id"));
								data.setName(resObj.getString("nickName"));
								// 是否为管理员
								data.setHarmast(resObj.getInt("isManager") == 1);
								rows.add(data);
							}
							// The rows, TOTAL_COUNT and window are applied on the UI thread
							// in case 1003.
							msg.obj = rows;
							msg.arg1 = count;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// If the 30-second timeout already fired, isRequesting is false and this
					// result is dropped together with its rows.
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();

		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

}
