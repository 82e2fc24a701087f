/*
 * Shows the members of one chat session in a grid, loaded in the background behind a loading
 * footer, with an add entry at the end that opens contact selection. onCreate reads the "session"
 * extra and builds the views, adapter and listeners before getData, since the load result is
 * applied to the adapter and the loading views. getData starts a worker thread and arms a
 * 20-second timeout on myHandler. The handler, the worker and the timeout share isRequesting, so a
 * result that arrives after a handled timeout is dropped.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.TempGroupAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Contact;
import com.norvelia.bean.Member;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.db.MessageDB;
import com.norvelia.service.ClientController;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailActivity extends BaseNotifActivity implements View.OnClickListener {

	private GridView gridView;
	private List<Member> list = new ArrayList<Member>();
	private TempGroupAdapter adapter;
	private Session session;
	private ClientController controller;
	/**
	 * True while a load is outstanding. It blocks a second reload from the footer and tells the
	 * worker whether to post its result.
	 */
	private boolean isRequesting = false;
	private View loadingLayout, contentLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;

	private Button bottomBtn, backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		OAApp.getInstance().addActivity(this);
		session = (Session) getIntent().getExtras().getSerializable("session");
		controller = ClientController.getController(this);
		initViews();
		setAdapter();
		setListener();
		getData();
	}

	private void setAdapter() {
		adapter = new TempGroupAdapter(this, list);
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		contentLayout = findViewById(R.id.scrollView);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.listview_foot_more);
		loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.listview_foot_progress);
		contentLayout.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.gridView);
		bottomBtn = (Button) findViewById(R.id.bottom_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
	}

	private void setListener() {
		loadingTextView.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell is the add entry appended by getData and onActivityResult. With
				// the two-entry list [session name, add], only position 1 reacts.
				if (position == list.size() - 1) { // 添加按钮
					ArrayList<Contact> tempList = new ArrayList<Contact>();
					controller.goContactSelectActivity(ChatDetailActivity.this, null, "0",
							"1", tempList);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.listview_foot_more:
			if (!isRequesting) {
				loadingTextView.setText(R.string.loging);
				loadingProgressBar.setVisibility(View.VISIBLE);
				getData();
			}
			break;
		case R.id.bottom_btn:
			// Passes the session's uid and sid to MessageDB.delete. The grid is left as it is.
			new MessageDB(this).delete(session.getUid(), session.getSid());
			break;
		}
	}

	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// Armed before the thread starts, so a request with no answer within 20000 ms is
			// reported as a timeout.
			myHandler.postDelayed(timeout, 20000);
			new Thread() { // 开子线程

				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = NO_CONNECTION_SERVER;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						Member temp = new Member();
						temp.setName(session.getName());
						// On success the list holds the session's name and then the add entry, for
						// example [A, add].
						List<Member> loaded = new ArrayList<Member>();
						loaded.add(temp);
						Member data = new Member();
						data.setName(getString(R.string.add));
						loaded.add(data);
						msg.obj = loaded;
						msg.what = NEWS_SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = CONTECTION_EXCEPTION;
					}

					// Once a timeout has been handled, isRequesting is false and this result is
					// discarded, so a late success never fills the grid after the timeout toast.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				}

			}.start();
		} else {
			myHandler.sendEmptyMessage(NO_CONNECTION);
		}
	}

	private static final int CONTECTION_EXCEPTION = 1002;
	private static final int NO_CONNECTION = 1000;
	private static final int NEWS_SUCCESS = 1003;
	private static final int TIMEOUT = 1001;
	private static final int NO_CONNECTION_SERVER = 1004;

	private final Handler myHandler = new Handler() {

		// For every message but the timeout runnable's own, super runs the normal handling, then the
		// pending timeout is cancelled and the request is marked finished.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() != null) {
				return;
			}
			// Any result reaching here cancels the pending timeout, so a request that finishes in
			// time shows no timeout toast.
			removeCallbacks(timeout);
			switch (msg.what) {
			case CONTECTION_EXCEPTION:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				showToast(getString(R.string.contection_excption) + ((Exception) msg.obj).getMessage());
				break;
			case NEWS_SUCCESS:
				list.addAll((List<Member>) msg.obj);
				adapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				break;
			case TIMEOUT:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				if (isRequesting) {
					showToast(getString(R.string.connection_timeout));
				}
				break;
			case NO_CONNECTION:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				showToast(getString(R.string.no_connection));
				break;
			case NO_CONNECTION_SERVER:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			}

			// Cleared for every outcome, which re-enables the footer reload and makes a
			// still-running worker discard its result.
			isRequesting = false;
		}

	};

	/**
	 * It is posted with postDelayed, so the handler first receives it as a callback message and
	 * returns early. The runnable then sends a plain TIMEOUT message, which takes the normal path.
	 */
	private final Runnable timeout = new Runnable() { // 超时请求

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = TIMEOUT;
			myHandler.sendMessage(msg);
		}
	};

	private void showToast(String str) {
		Toast.makeText(ChatDetailActivity.this, str, Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			if (resultCode == RESULT_OK) {
				ArrayList<Contact> tempList = (ArrayList<Contact>) data.getSerializableExtra("selects");
				// Removes the trailing add entry, appends the chosen contacts and then re-adds it,
				// so it stays last. For example, [A, add] with two picks becomes [A, B, C, add].
				list.remove(list.size() - 1); // 移除最后一个添加按钮
				for (int i = 0; i < tempList.size(); i++) {
					Member member = new Member();
					member.setName(tempList.get(i).getNickName());
					member.setId(tempList.get(i).getId());
					member.setIcon(tempList.get(i).getImg());
					list.add(member);
				}

				Member member = new Member();
				member.setName(getString(R.string.add));
				list.add(member);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
