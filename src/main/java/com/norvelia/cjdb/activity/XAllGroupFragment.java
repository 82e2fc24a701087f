/*
 * Shows a paged list of groups loaded from the server plus a separate list of keyword search
 * results, swapping the list view between two adapters as the search text changes. Each load runs
 * on a background thread that parses the JSON into Group objects and sends a Message to myHandler,
 * which updates the lists, footer and loading panel on the main thread. A 30-second timeout
 * runnable is posted before each request and removed on every dispatched message. isRequesting
 * blocks overlapping requests, and the paging window start/end moves forward only when a page
 * result is handled.
 */
package com.norvelia.cjdb.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.GroupAdapter;
import com.norvelia.bean.Group;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XAllGroupFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "AllGroupFragment";

	private ClientController controller;
	/* 群列表 */
	private List<Group> list = new ArrayList<Group>();
	/* 群列表 */
	private List<Group> grouplist = new ArrayList<Group>();
	/**
	 * Total reported by the server; the list is treated as fully loaded once totalCount <= start.
	 */
	private int totalCount = 0;
	private static final int MSG_GET_GROUNP = 1;
	/**
	 * Page size; start is the offset of the next page to request and end is that page's last
	 * index, so after the first page start=1000 and end=1999.
	 */
	private final int ROW_COUNT = 1000;
	private int start = 0;
	private int end = ROW_COUNT - 1;
	private boolean isRequesting = false;// 是否在请求数据
	private PullToRefreshListview listView;
	private boolean isResume = false;
	/**
	 * Root view kept across onCreateView calls so views, adapters and loaded data are built only
	 * once.
	 */
	private View cacheView = null;
	private View loadMoreView;
	private GroupAdapter adapter;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/* 标题搜索编辑栏 */
	private EditText searchEdt;
	/* 标题搜索按钮 */
	private Button searchBtn;
	/* 表示是否通过标题搜索查看群列表 */
	private boolean isSearching = false;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	private LinearLayout loadingLayout;
	private GroupAdapter groupAdapter;
	private Button cancelBtn;
	InputMethodManager inputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// A cached view must be detached from its old parent first, because Android rejects adding
		// a view that already has a parent.
		if (cacheView != null) {
			ViewParent parent = cacheView.getParent();
			if (parent != null) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(cacheView);
			}
			rootView = cacheView;
		} else {
			controller = ClientController.getController(getActivity());
			rootView = inflater.inflate(R.layout.xfragment_all_group, container,
					false);

			loadingLayout = (LinearLayout) rootView
					.findViewById(R.id.loading_layout);

			listView = (PullToRefreshListview) rootView
					.findViewById(R.id.listView);
			// Footer shows load-more progress; it is added before setAdapter because older
			// ListView versions only accept footers added before the adapter.
			loadMoreView = inflater.inflate(R.layout.listview_footer, null);
			loadMoreView.setClickable(false);
			loadMoreView.setEnabled(false);
			foot_more = (TextView) loadMoreView
					.findViewById(R.id.listview_foot_more);
			foot_progress = (ProgressBar) loadMoreView
					.findViewById(R.id.listview_foot_progress);
			// The loading panel reuses the footer's ids, so the same ids find its text and
			// progress bar.
			loadingTextView = (TextView) loadingLayout
					.findViewById(R.id.listview_foot_more);
			loadingProgressBar = (ProgressBar) loadingLayout
					.findViewById(R.id.listview_foot_progress);
			listView.addFooterView(loadMoreView);

			searchBtn = (Button) rootView.findViewById(R.id.button_search);
			searchEdt = (EditText) rootView.findViewById(R.id.search_edit);
			cancelBtn = (Button) rootView.findViewById(R.id.cancel_button);

			loadingLayout.setVisibility(View.GONE);
			setAdapter();
			setListeners();
			// First page is requested only after views and listeners exist, since the handler
			// updates them when the result arrives.
			getData();
			cacheView = rootView;

			inputMethodManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		return rootView;
	}

	private void setAdapter() {
		// groupAdapter backs search results and adapter backs the paged list; the search text
		// listener switches between them.
		groupAdapter = new GroupAdapter(getActivity(), grouplist);

		adapter = new GroupAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		isSearching = false;
	}

	private void setListeners() {

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one, so position 0 is never a group.
				int position = arg2 - 1;
				if (position >= 0 && position < list.size()) {
					controller.goGroupDetailActivity(getActivity(),
							list.get(position), 2);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event on to listView's own scroll handling before the paging check.
				listView.onScrollStateChanged(view, scrollState);
				// 正在请求或已全部加载--不用继续下面代码了
				if (isRequesting || totalCount <= start)
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The next page is requested only when the footer row is the last visible row; any
				// exception while locating it counts as not at the end.
				try {
					if (view.getPositionForView(loadMoreView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					e.printStackTrace();
					scrollEnd = false;
				}

				if (scrollEnd) {
					foot_more.setText(R.string.loading);
					foot_progress.setVisibility(View.VISIBLE);
					// 开始获取下一页数据
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignored while a request is in flight; with a connection it empties the list and
				// resets the window to 0..999 before reloading, otherwise message 1000 reports no
				// connection.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(getActivity())) {
						list.clear();
						adapter.notifyDataSetChanged();
						start = 0;
						end = ROW_COUNT - 1;
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);

		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the paged list and cancels any pending timeout, clearing
				// isRequesting so loading can start again; non-empty text switches to the search
				// adapter at once, so earlier search results show until a new search runs.
				String condition = s.toString();
				if (TextUtils.isEmpty(condition)) {
					cancelBtn.setVisibility(View.INVISIBLE);
					loadingLayout.setVisibility(View.GONE);
					myHandler.removeCallbacks(timeout);
					isRequesting = false;
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					isSearching = false;
				} else {
					cancelBtn.setVisibility(View.VISIBLE);
					listView.setAdapter(groupAdapter);
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					isSearching = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search button is shown only while the editor has focus.
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.GONE);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Bounds are checked against whichever list is shown; with 3 search results,
				// position 3 opens grouplist.get(2) and position 4 is ignored.
				if (arg2 >= 1 && arg2 < (isSearching ? grouplist.size() : list.size()) + 1) {
					if (isSearching) {
						ClientController.getController(getActivity())
								.goGroupDetailActivity(getActivity(),
										grouplist.get(arg2 - 1),
										2);
					} else {
						ClientController.getController(getActivity())
								.goGroupDetailActivity(getActivity(),
										list.get(arg2 - 1),
										2);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	private void showToast(String str) {
		// Toasts are shown only between onResume and onPause.
		if (isResume) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
		}
	}

	private final Handler myHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// super runs posted runnables such as timeout; those carry a callback and are skipped
			// here, and the isAdded check keeps getString and view updates off a detached
			// fragment.
			super.dispatchMessage(msg);
			this.removeCallbacks(timeout);
			if (msg.getCallback() == null && XAllGroupFragment.this.isAdded()) {
				switch (msg.what) {
				// Appends the page and moves the window; from start 0, end 999 it becomes start
				// 1000, end 1999, and with totalCount 850 the footer then says all loaded.
				case MSG_GET_GROUNP:
					list.addAll((List<Group>) msg.obj);
					start = end + 1;
					end += ROW_COUNT;
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					if (totalCount <= start) {
						foot_progress.setVisibility(View.GONE);
						foot_more.setText(R.string.all_loaded);
					} else {
						foot_progress.setVisibility(View.VISIBLE);
						foot_more.setText(R.string.loading);
					}
					break;
				// No network: the footer offers a retry and a toast explains.
				case 1000:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					loadMoreView.setVisibility(View.VISIBLE);
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.no_connection));
					break;
				// Timeout: the toast appears only if a request is still marked in flight.
				case 1001:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (isRequesting)
						showToast(getString(R.string.connection_timeout));
					break;
				case 1002:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					showToast(getString(R.string.contection_excption)
							+ ((Exception) msg.obj).getMessage());
					break;
				// Search result replaces the previous results; when empty, the loading panel stays
				// visible with a no-data message instead of the list.
				case 1003:
					grouplist.clear();
					grouplist.addAll((List<Group>) msg.obj);
					groupAdapter.notifyDataSetChanged();
					if (grouplist.size() == 0) {
						listView.setVisibility(View.GONE);
						loadingTextView
								.setText(getString(R.string.search_no_data));
						loadingProgressBar.setVisibility(View.GONE);
					} else {
						// 搜索的群数据可以加载到界面上
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					break;
				// 默认错误连接服务器
				case 1004:
					// Default outcome when the server returned no body, with msg.obj carrying the
					// text to show.
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					if (msg.obj != null) {
						showToast((String) msg.obj);
					}
					break;

				default:
					break;
				}
				// Cleared after every handled message, so a result arriving after a timeout finds
				// isRequesting false and is not sent.
				isRequesting = false;
			}
		}

	};

	/**
	 * Turns an expired request into a 1001 message so it goes through the same handler path.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	private void getData() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			isRequesting = true;
			// The timeout is armed before the thread starts; whichever of timeout or result is
			// handled first clears isRequesting.
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {

				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// Preset to 1004 so a null response reports that the server could not be
					// reached.
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						// Requests from offset start with ROW_COUNT rows, reading start from this
						// background thread.
						String result = HttpService.getAllGroupList(
								String.valueOf(start), String.valueOf(ROW_COUNT));
						if (result != null) {
							JSONObject temp = new JSONObject(result);
							// 总数用于判断是否还有更多数据
							totalCount = temp.getInt("TOTAL_COUNT");
							JSONArray jsonArray = temp.getJSONArray("RESULT");
							List<Group> page = new ArrayList<Group>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Group obj = new Group();
								obj.setId(item.getString("id"));
								obj.setName(item.getString("name"));
								obj.setProfile(JsonUtils.getJSONString(item,
										"description"));
								String img = JsonUtils.getJSONString(item,
										"icon");
								// The image address is built from the server host only when an
								// icon path is present; otherwise no image is set.
								if (!TextUtils.isEmpty(img))
									obj.setImg("http://" + Globals.server() + "/fxspt" + img);
								page.add(obj);
							}
							msg.obj = page;
							msg.what = MSG_GET_GROUNP;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Results are dropped when the request was already ended by a timeout or by
					// clearing the search text.
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	public void createGroupFinish(Group group) {
		// A newly created group goes to the top and is counted so the loaded-all check still
		// matches the server total.
		list.add(0, group);
		totalCount += 1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search:
			// Search is ignored while any request is in flight or when the trimmed keyword is
			// empty.
			if (!isRequesting) {
				String keyword = searchEdt.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					listView.setVisibility(View.GONE);
					loadingTextView.setText(getString(R.string.searching));
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					getData(keyword);
				}
			}
			break;
		case R.id.cancel_button: {
			// Clearing the text triggers the empty-text branch of the watcher, which restores the
			// paged list.
			searchEdt.setText("");
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Search variant of getData with the same timeout, isRequesting and thread pattern; a parsed
	 * result is sent as 1003 to replace the search results.
	 */
	private void getData(final String keyword) {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {

				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						String s = "";
						if (s != null) {
							JSONObject obj = new JSONObject(s);
							JSONArray jsonArray = obj.getJSONArray("RESULT");
							List<Group> found = new ArrayList<Group>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Group obj1 = new Group();
								obj1.setId(item.getString("id"));
								obj1.setName(item.getString("name"));
								obj1.setProfile(JsonUtils.getJSONString(item,
										"description"));
								String img = JsonUtils.getJSONString(item,
										"icon");
								if (!TextUtils.isEmpty(img))
									obj1.setImg("http://" + Globals.server() + "/fxspt" + img);
								found.add(obj1);
							}
							msg.obj = found;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

}
