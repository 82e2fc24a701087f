/*
 * Shows the signed-in account's recent sessions in a pull-to-refresh list and opens chat, mail,
 * document or meeting screens according to each session's type. onCreate reads the account from
 * the "config" preferences, opens SessionDB and registers a "chat.newmessage" receiver, which
 * onDestroy unregisters. refresh rebuilds the shared list from the database on the calling thread
 * and posts code 1003 to myHandler. It runs from onResume, pull-to-refresh, scrolling onto the
 * footer and that broadcast. myHandler turns each result code into adapter, header and footer
 * updates, and then clears isRequesting. A 30-second timeout runnable posts 1001 if the background
 * load in getData has not reported by then.
 */
package com.norvelia.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.SessionAdapter;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.MailsActivity;
import com.norvelia.cjdb.activity.MainActivity;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientController;
import com.norvelia.service.ReceiveService;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;
import com.norvelia.widget.PullToRefreshListview.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
	private static final String TAG = "MessageFragment";

	private SessionAdapter adapter;

	private PullToRefreshListview listView;

	/**
	 * The adapter holds this same list object, so refresh, and getData from its worker thread,
	 * change what is shown once notifyDataSetChanged runs.
	 */
	private List<Session> list = new ArrayList<Session>();
	private View loadMoreView;
	private Button more_button;

	private TextView foot_more;
	private ProgressBar foot_progress;

	/**
	 * totalCount is set only by loadData, and footer loading is offered only while totalCount is
	 * greater than start.
	 */
	private int totalCount = 0;// 总数
	private final int ROW_COUNT = 1000;// 每页加载的条数
	/**
	 * start and end are the paging window; each load moves it ahead by ROW_COUNT, so 0..999
	 * becomes 1000..1999.
	 */
	private int start = 0;
	private int end = ROW_COUNT - 1;// 开始和结束的条数

	private ClientController controller;
	private SessionDB sessionDB;
	private String account;// 当前登录的帐号，为了查询Session所用。

	/**
	 * Set by getData before its thread starts and cleared after myHandler handles any code, so
	 * overlapping loads are dropped.
	 */
	private boolean isRequesting = false;// 是否正在请求网络。
	/**
	 * True only between onResume and onPause, so showToast stays silent while the fragment is
	 * hidden.
	 */
	private boolean isResume = false;// 是否可见。

	/**
	 * Total of getUnread over the stored sessions, passed to MainActivity.showCount(1, unread).
	 */
	private int unread = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_message, container, false);
		controller = ClientController.getController(getActivity());
		listView = (PullToRefreshListview) view.findViewById(R.id.listView);
		// 创建一个footerView，页底显示文本和进度条
		loadMoreView = inflater.inflate(R.layout.listview_footer, null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		// On older platform versions addFooterView must be called before setAdapter, so this order
		// matters.
		listView.addFooterView(loadMoreView);

		adapter = new SessionAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		more_button = (Button) view.findViewById(R.id.more_button);

		setListeners();
		return view;
	}

	private void setListeners() {

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				int position = index - 1;// listview选取的位置比数据集合中的下标大1
				// Also drops the footer row: with three sessions the footer arrives as index 4,
				// giving position 3, which is rejected.
				if (position < 0 || position >= list.size()) {
					return;
				}

				Session session = list.get(position);
				// Types 2, 3 and 4 open chat. Types 5, 6 and 7 act only on their fixed folder ids.
				// Type 8 needs a non-null sid. Any other type does nothing.
				if (session.getType() == 2
						|| session.getType() == 4
						|| session.getType() == 3) {// 消息类跳转到聊天界面
					controller.goChatActivity(getActivity(),
							list.get(position));
				} else if (session.getType() == 5) {// 点击邮件
					if ("mail".equals(session.getSid())) {
						Intent intent = new Intent(getActivity(),
								MailsActivity.class);
						startActivity(intent);
					}
				} else if (session.getType() == 6) {// 点击发文
					if ("do".equals(session.getSid())) {
						// Passes the stored "fawen" string, or an empty string when it is absent,
						// to the document list screen.
						String extra = getActivity().getSharedPreferences("config", 0)
								.getString("fawen", "");
						controller.goDoListActivity(getActivity(), extra);
					}
				} else if (session.getType() == 7) {// 点击会议
					if ("conference".equals(session.getSid())) {
						controller.goConferenceListActivity(getActivity());
					}

				}else if (session.getType() == 8) {// 点击发文项
					if(session.getSid()!=null){
						controller.gotoDoDetails(getActivity(), session.getSid(), session.getDoType(), 0);
					}
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event on to listView so its own scroll handling keeps running.
				listView.onScrollStateChanged(view, scrollState);
				// No load while one is in flight or when every row is already loaded (totalCount
				// <= start).
				if (isRequesting || totalCount <= start) {
					return;
				}

				boolean loadMore = false;
				try {
					// Loads only when the footer is the last visible row.
					if (view.getPositionForView(loadMoreView) == view
							.getLastVisiblePosition())
						loadMore = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (loadMore) {
					foot_more.setText(R.string.loading);
					foot_progress.setVisibility(View.VISIBLE);
					// refresh reloads the whole list rather than appending one page.
					refresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignores a pull while a background load is still running.
				if (isRequesting) {
					return;
				}
				foot_progress.setVisibility(View.GONE);
				foot_more.setText("");
				if (NetworkUtils.isNetworkConnected(getActivity())) {
					refresh();
				} else {
					// Code 1000 shows the retry footer and the no-connection toast.
					myHandler.sendEmptyMessage(1000);
				}

			}
		});

		listView.setItemsCanFocus(true);
		more_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().openOptionsMenu();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		// Reloads from the database each time the fragment becomes visible.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	private void showToast(String message) {
		if (isResume) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	private void getData() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {// 确保网络是连上的。
			isRequesting = true;
			// Unless a result message removes it first, the runnable posts 1001 after 30 s.
			myHandler.postDelayed(timeout, 30000L);// 设置连接超时处理
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					try {
						Thread.sleep(1000);
						unread = 0;
						// Appends to the current list without clearing it and adds up unread
						// counts as it goes.
						List<Session> recents = sessionDB.getAll(account);
						for (Session session : recents) {
							unread += session.getUnread();
							list.add(session);
						}
						start = end + 1;
						end += ROW_COUNT;

						msg.what = 1003;
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// If the timeout was already handled and cleared isRequesting, this late
					// result is discarded.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				};
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	// 超时没联网也没接收到消息，如果任然是刷新状态，就取消它。
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	// 用于更新UI的handler
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Any message, including the timeout's own, cancels the pending timeout.
			myHandler.removeCallbacks(timeout);

			// When detached, nothing is updated and isRequesting keeps its value.
			if (isAdded()) {// fragment与它attch的activity分离，这方法返回false。
				switch (msg.what) {
				case 1003:
					adapter.notifyDataSetChanged();
					// The header shows the localized update label followed by the current time.
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					if (totalCount <= start) {
						foot_progress.setVisibility(View.GONE);
						foot_more.setText(R.string.all_loaded);
					} else {
						foot_progress.setVisibility(View.VISIBLE);
						foot_more.setText(R.string.loading);
					}
					((MainActivity)getActivity()).showCount(1, unread);
					break;
				case 1000:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					loadMoreView.setVisibility(View.VISIBLE);
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.no_connection));
					break;
				case 1002:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.contection_excption)
							+ ((Exception) msg.obj).getMessage());
					break;
				case 1001:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					// The timeout toast appears only while a request is still flagged.
					if (isRequesting)
						showToast(getString(R.string.connection_timeout));

					break;
				case 1004:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					if (msg.obj != null)
						showToast((String) msg.obj);

					break;
				}
				// Every handled code ends the request, whichever path produced it.
				isRequesting = false;
			}
		}
	};

	/**
	 * Parses the fixed JSON text into sessions for the current account and saves each one to
	 * sessionDB, then moves the paging window ahead. Any parse or save exception is printed, and
	 * whatever was saved before it stays.
	 */
	void loadData() {
		try {
			String result = "{\"total\":3, \"list\":["
					+ " {\"type\":2,\"id\":\"315508\", \"name\":\"赵强\",\"message\":\"忙不\", \"unread\":0, \"time\":\"1406254725825\"},"
					+ " {\"type\":3,\"id\":\"c2e4450e41e44fffbd7c05587f72045b\", \"name\":\"示例工作群\",\"message\":\"你好\", \"unread\":0, \"time\":\"1406171313052\"}, "
					+ " {\"type\":7,\"id\":\"100007\", \"name\":\"邮箱提醒\",\"message\":\"京东JD.com:【浓情端午】...\", \"unread\":8, \"time\":\"1406170413052\"} ] }";
			JSONObject obj = new JSONObject(result);
			// The only place totalCount changes.
			totalCount = obj.getInt("total");

			JSONArray resArray = obj.getJSONArray("list");

			for (int i = 0; i < resArray.length(); i++) {
				JSONObject resObj = resArray.getJSONObject(i);
				Session session = new Session();
				session.setUid(account);
				session.setSid(resObj.getString("id"));
				session.setType(resObj.getInt("type"));
				session.setName(resObj.getString("name"));
				session.setMsg(resObj.getString("message"));
				session.setUnread(resObj.getInt("unread"));
				session.setTime(resObj.getLong("time"));
				sessionDB.save(session);
			}

			start = end + 1;
			end += ROW_COUNT;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread. Every caller shown (lifecycle, listeners, receiver) is on the
	 * main thread.
	 */
	void refresh() {
		list.clear();
		unread = 0;
		boolean haveMailFolder = false;
		boolean haveDoFolder = false;
		// Keeps the order returned by getAll and notes whether the "mail" and "do" folder entries
		// exist.
		List<Session> recents = sessionDB.getAll(account);
		for (Session session : recents) {
			unread += session.getUnread();
			list.add(session);
			if ("mail".equals(session.getSid())) {
				haveMailFolder = true;
			}
			if ("do".equals(session.getSid())) {
				haveDoFolder = true;
			}
		}
		// Folder entries are added to the list only and never saved to sessionDB.
		if (!haveMailFolder) {// 如果没有邮件文件夹，就添加一个
			Session mailSession = new Session();
			mailSession.setUid(account);
			mailSession.setSid("mail");
			mailSession.setType(5);
			mailSession.setName(getString(R.string.inside_mail));
			mailSession.setMsg("王明：分拨中心资料");
			mailSession.setTime(System.currentTimeMillis());
			list.add(0, mailSession);
		}
		// Inserted at 0 after the mail entry, so with both missing the order is do folder, then
		// mail folder, then the database rows.
		if (!haveDoFolder) {// 如果没有发文文件夹，就添加一个
			Session doSession = new Session();
			doSession.setUid(account);
			doSession.setSid("do");
			doSession.setType(6);
			doSession.setName(getString(R.string.title_do_manage));
			doSession.setMsg("（发文）公文传输2014-9-8");
			doSession.setTime(System.currentTimeMillis());
			list.add(0, doSession);
		}
		// Same condition as the block above, so this type-8 entry goes in at index 1, right after
		// the do folder it depends on.
		if (!haveDoFolder) {// 测试填充一个发文消息
			Session doSession = new Session();
			doSession.setUid(account);
			doSession.setSid("{BFA78026-FFFF-FFFF-8780-DB1C00000006}");
			doSession.setType(8);
			doSession.setDoType(1);
			doSession.setName("（发文）公文传输2014-9-8");
			doSession.setMsg("召开无线基础设施建设");
			doSession.setTime(System.currentTimeMillis());
			list.add(1, doSession);
		}

		// refresh never sets isRequesting, but handling 1003 still clears it and updates the
		// unread badge.
		Message msg = new Message();
		msg.what = 1003;
		myHandler.sendMessage(msg);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sessionDB and account must be ready here, because onResume calls refresh before any
		// other load.
		sessionDB = new SessionDB(getActivity());
		SharedPreferences shared = getActivity().getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		account = shared.getString("account", "");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat.newmessage");
		// Only broadcasters holding ReceiveService.CHAT_BROADCAST_PERMISSION can reach this
		// receiver.
		getActivity().registerReceiver(receiver, intentFilter, ReceiveService.CHAT_BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; leaving it out would leak the receiver past the
		// fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("chat.newmessage".equals(action)) {
				refresh();
			}
		}
	};
}
