/*
 * Shows three paged, pull-to-refresh lists of workflow documents in tabs (to do, in progress,
 * done) for the document kind chosen by the intent. Each tab has its own card and list adapters
 * over one shared row list, paging offsets, in-flight flag, request counter, timeout runnable and
 * main-thread Handler. A getData method fetches one page on a new thread, parses the JSON into
 * DoSketch rows and posts a message. The tab's Handler then applies that message to the list, the
 * footer and the tab badge. Tab 1 loads in onCreate, tabs 2 and 3 load on first selection, and
 * further pages load when the footer scrolls into view. The card or list choice is kept under
 * "list_mode" in the "config" preferences and is reapplied to all three tabs when it changes.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.CardAdapter;
import com.norvelia.adapter.DoListAdapter;
import com.norvelia.bean.DoSketch;
import com.norvelia.cjdb.OAApp;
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

/**
 * Implements the click listener for the back, search and two list-mode buttons. Each tab's fields,
 * listeners, loader, handler and timeout are repeated with suffixes 2 and 3, so a change to one
 * tab's paging or message handling usually needs the same change in the other two.
 */
public class DocumentActivity extends Activity implements View.OnClickListener {

	/**
	 * Detail kinds passed to gotoDoDetails_cjdb by each tab's item click. TYPE_DO_DETAIL is also
	 * the default for type, and its value 0 equals TYPE_SW.
	 */
	public static final int TYPE_DO_DETAIL = 0;// 待办
	public static final int TYPE_IN_DETAIL = 1;// 在途
	public static final int TYPE_CI_DETAIL = 3;// 已办

	/**
	 * Values of type, taken from the intent or from a digit in extra. They choose the title, the
	 * fetch call in getData and the value stored on each row with setType.
	 */
	private static final int TYPE_SW = 0;// 收文
	private static final int TYPE_FW = 1;// 发文
	private static final int TYPE_QXJ = 2;// 请销假

	private Button back_button;// 返回按钮
	private Button refreshButton;// 查询按钮
	private Button moreButton;// 列表显示样式选择列表
	private Button moreButton2;// 列表显示样式选择卡片

	private TabHost tabHost;// 标签控件
	private ClientController controller;

	private Button action_bar;

	// tab1----------------------------------------------------------------------------------------------------------
	private PullToRefreshListview listView;// 下拉加载list
	/**
	 * Both adapters wrap list, so whichever one is attached shows the same rows. Both are notified
	 * after most changes.
	 */
	private DoListAdapter listAdapter;// list列表显示
	private CardAdapter adapter;// 卡片列表显示

	private ProgressDialog dialog;
	/**
	 * Index into list of the row last opened. onActivityResult removes that row when the detail
	 * screen returns RESULT_OK.
	 */
	private int currentPosition;// list或card当前选中项position number
	private String[] urlExtra;

	/**
	 * Page size sent to the server, and the step by which start and end advance after each loaded
	 * page.
	 */
	private final int ROW_COUNT = 10;// 每页加载条数
	private View loadMoreView;// 列表底部加载提示.xml
	private TextView foot_more;// 加载进度条提示
	private ProgressBar foot_progress;
	private List<DoSketch> list = new ArrayList<DoSketch>();// 待办list数据源
	/**
	 * Offset of the first row not yet loaded. The page number is derived from end, the last row
	 * of the next page.
	 */
	private int start = 0;// 分页查询起始条数
	/**
	 * Starts at 9, the last row of page 1, and grows by ROW_COUNT after each successful page (9,
	 * 19, 29, ...).
	 */
	private int end = ROW_COUNT - 1;// 分页查询最大条数
	/**
	 * True from the moment getData starts a request until myHandler handles its result, failure or
	 * timeout. It blocks duplicate loads from scrolling and refresh, and the worker posts its
	 * result only while it is still true.
	 */
	private boolean isRequesting = false;
	/**
	 * Incremented for each request and carried in the result message's arg1. myHandler drops
	 * results whose number no longer matches, so a reply from a request that was superseded by a
	 * refresh is ignored.
	 */
	private int requestId = 0;// 当前请求编号

	// tab2------------------------------------------------------------------------------------------------------------
	private PullToRefreshListview listView2;
	private DoListAdapter listAdapter2;
	private CardAdapter adapter2;
	private int currentPosition2;// 在途检索项
	private View loadMoreView2;
	private TextView foot_more2;
	private ProgressBar foot_progress2;
	private List<DoSketch> list2 = new ArrayList<DoSketch>();
	/**
	 * Unlike tab 1, getData2 derives its page number from start2: 0 gives page 1 and 10 gives page
	 * 2.
	 */
	private int start2 = 0;
	private int end2 = ROW_COUNT - 1;
	private boolean isRequesting2 = false;
	private int requestId2 = 0;

	// tab3------------------------------------------------------------------------------------------------------------
	private PullToRefreshListview listView3;
	private DoListAdapter listAdapter3;
	private CardAdapter adapter3;
	private int currentPosition3;// 已办检索项
	private View loadMoreView3;
	private TextView foot_more3;
	private ProgressBar foot_progress3;
	private List<DoSketch> list3 = new ArrayList<DoSketch>();
	/**
	 * As with tab 2, getData3 derives its page number from start3 rather than end3.
	 */
	private int start3 = 0;
	private int end3 = ROW_COUNT - 1;
	private boolean isRequesting3 = false;
	private int requestId3 = 0;

	/**
	 * Set by onResume and cleared by onPause. toastInfo shows messages only while it is true.
	 */
	private boolean isResume = false;
	private int todoCount = 0;
	private int doingCount = 0;
	private int copytoCount = 0;// 抄送
	private int doneCount = 0;
	private int sumCount = 0;// 最新总计

	private SharedPreferences sp;
	/**
	 * The chosen kind of document, compared against TYPE_SW, TYPE_FW and TYPE_QXJ. Worker threads
	 * read it while building requests and rows.
	 */
	public int type;// 标志哪種查詢條件

	/**
	 * Records whether tab 2 or tab 3 has had its first load started. The flag is set before the
	 * request, so a failed first load is retried only by pull-to-refresh, not by switching tabs
	 * again.
	 */
	private boolean loaded2 = false;
	private boolean loaded3 = false;
	/**
	 * Query string passed unchanged to every HttpService call. onCreate also scans it for a
	 * "type=" digit.
	 */
	private String extra = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_flow);

		OAApp.getInstance().addActivity(this);
		controller = ClientController.getController(getApplicationContext());
		type = getIntent().getIntExtra("type", TYPE_DO_DETAIL);
		extra = getIntent().getStringExtra("extra");
		// A "type=" entry in extra overrides the intent's type, using only the one character after
		// "=". For extra "a=1&type=2", indexOf gives 4, index becomes 9 and substring(9, 10) is
		// "2", so type becomes TYPE_QXJ. A two-digit value keeps only its first digit, and a
		// non-digit there throws NumberFormatException. The "extra" string must be present in the
		// intent, because indexOf is called on it directly.
		int index = extra.indexOf("type=");
		if (index >= 0) {
			index = index + 5;
			type = Integer.parseInt(extra.substring(index, index + 1));
		}

		Log.e("extra", extra);

		// initViews must run before the setAdapter calls, because it replaces list, list2 and
		// list3 with new lists and each adapter keeps the list it was built with. Only tab 1's
		// first page is requested here.
		initViews();
		setAdapter();
		setAdapter2();
		setAdapter3();
		setListeners();
		getData();

		// Unregistered in onDestroy.
		regUIEventReceiver();
	}

	/**
	 * Builds the three tabs and gives each list a footer that shows loading progress or the
	 * end-of-list and retry texts. It also sets the title from type and shows the mode button that
	 * matches the stored list mode.
	 */
	private void initViews() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		tabHost.addTab(tabHost
				.newTabSpec("tab_1")
				.setIndicator(getIndicator(getString(R.string.to_do_document)))
				.setContent(R.id.layout01));
		tabHost.addTab(tabHost
				.newTabSpec("tab_2")
				.setIndicator(
						getIndicator(getString(R.string.doing_document)))
				.setContent(R.id.layout02));
		tabHost.addTab(tabHost
				.newTabSpec("tab_3")
				.setIndicator(getIndicator(getString(R.string.pass_document)))
				.setContent(R.id.layout03));

		refreshButton = (Button) findViewById(R.id.refresh_button);
		moreButton = (Button) findViewById(R.id.more_button);
		moreButton2 = (Button) findViewById(R.id.more_button2);

		// tab1////////////////////////////////////////////////////////////////////////////////////////////////////////
		listView = (PullToRefreshListview) findViewById(R.id.listView01);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		// The footer is neither clickable nor enabled, so it acts only as a status line. Scrolling
		// it into view, not tapping it, triggers the next page.
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		// Replaces the list created at field initialization. This must happen before setAdapter
		// wraps the list.
		list = new ArrayList<DoSketch>();

		// tab2////////////////////////////////////////////////////////////////////////////////////////////////////////
		listView2 = (PullToRefreshListview) findViewById(R.id.listView02);
		loadMoreView2 = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		loadMoreView2.setClickable(false);
		loadMoreView2.setEnabled(false);
		foot_more2 = (TextView) loadMoreView2
				.findViewById(R.id.listview_foot_more);
		foot_progress2 = (ProgressBar) loadMoreView2
				.findViewById(R.id.listview_foot_progress);
		listView2.addFooterView(loadMoreView2);
		list2 = new ArrayList<DoSketch>();

		// tab3////////////////////////////////////////////////////////////////////////////////////////////////////////
		listView3 = (PullToRefreshListview) findViewById(R.id.listView03);
		loadMoreView3 = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		loadMoreView3.setClickable(false);
		loadMoreView3.setEnabled(false);
		foot_more3 = (TextView) loadMoreView3
				.findViewById(R.id.listview_foot_more);
		foot_progress3 = (ProgressBar) loadMoreView3
				.findViewById(R.id.listview_foot_progress);
		listView3.addFooterView(loadMoreView3);
		list3 = new ArrayList<DoSketch>();

		back_button = (Button) findViewById(R.id.back_button);

		TextView titleTv = (TextView) findViewById(R.id.action_bar);
		// A type other than 0, 1 or 2 leaves the title as set by the layout.
		if (type == TYPE_SW) {
			titleTv.setText(getString(R.string.title_incoming_manage));
		} else if (type == TYPE_FW) {
			titleTv.setText(getString(R.string.title_dispatch_manage));
		} else if (type == TYPE_QXJ) {
			titleTv.setText(getString(R.string.qingxiaojia));
		}

		sp = getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		int listMode = sp.getInt("list_mode", 0);
		// In mode 0, the default, moreButton is shown, and its click switches to mode 1. In any
		// other mode moreButton2 is shown, and its click switches back to 0.
		if (listMode == 0) {
			moreButton2.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
			moreButton2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the count badge on the tab at index, which runs 0 to 2 in the order the tabs were
	 * added. A count of zero or less hides the badge; otherwise the number is shown, so 7 shows
	 * "7". Returns the tab's indicator view.
	 */
	private View setIndicatorCount(int index, int count) {
		View v = tabHost.getTabWidget().getChildAt(index);
		TextView tv2 = (TextView) v.findViewById(R.id.textView2);
		if (count <= 0) {
			tv2.setVisibility(View.GONE);
		} else {
			tv2.setText(count + "");
			tv2.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Stores the mode that getListMode reads. The setAdapter methods must run afterwards for the
	 * change to show.
	 */
	private void setListMode(int mode) {
		SharedPreferences.Editor editor = getSharedPreferences(
				"config", Activity.MODE_PRIVATE).edit();
		editor.putInt("list_mode", mode);
		editor.commit();
	}

	/**
	 * Inflates a tab indicator whose badge stays hidden until setIndicatorCount receives a
	 * positive count.
	 */
	private View getIndicator(String name) {
		View v = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) v.findViewById(R.id.textView);
		TextView tv2 = (TextView) v.findViewById(R.id.textView2);
		tv2.setVisibility(View.GONE);
		tv.setText(name);
		return v;
	}

	/**
	 * Connects the four buttons to onClick and gives each list the same set of handlers. A tap
	 * opens the detail screen, scrolling to the footer loads the next page and a pull reloads from
	 * page 1. Tabs 2 and 3 load lazily when first selected.
	 */
	private void setListeners() {
		refreshButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		moreButton2.setOnClickListener(this);
		back_button.setOnClickListener(this);
		// tab1////////////////////////////////////////////////////////////////////////////////////////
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
				// Item positions are one higher than indexes in list, so arg2 of 1 opens
				// list.get(0). Positions that map outside list are ignored.
				int position = arg2 - 1;

				if (position >= 0 && position < list.size()) {
					currentPosition = position;
					Log.e("doSketch",
							"doSketch= " + list.get(position).getTaskName());
					controller.gotoDoDetails_cjdb(DocumentActivity.this,
							list.get(position), TYPE_DO_DETAIL);
				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first, so the pull-to-refresh list keeps tracking scroll state even
				// when no page is loaded.
				listView.onScrollStateChanged(view, scrollState);
				// No load starts while one is in flight or once start has reached the server
				// total. With a total of 25 and start at 30, nothing more is fetched.
				if (isRequesting || todoCount <= start) {
					return;
				}

				boolean scrollEnd = false;
				try {
					// A page loads only when the footer is the last visible item. Any exception
					// from this lookup counts as not being at the end.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		// listview refresh
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ignored while a load is running. A refresh clears the rows and resets start and
				// end to page 1 before fetching. Without a network it posts 1000 instead, which
				// ends the refresh animation and sets the footer to the retry text.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");

					if (NetworkUtils.isNetworkConnected(DocumentActivity.this)
							&& !isRequesting) {
						list.clear();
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

		// tab2///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Uses the same offset of one as tab 1 and opens the row as TYPE_IN_DETAIL.
				int position = arg2 - 1;

				if (position >= 0 && position < list2.size()) {
					currentPosition2 = position;
					controller.gotoDoDetails_cjdb(DocumentActivity.this,
							list2.get(position), TYPE_IN_DETAIL);
				}

			}
		});
		listView2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView2.onScrollStateChanged(view, scrollState);

				// This tab uses doingCount as its server total.
				if (isRequesting2 || doingCount <= start2) {
					return;
				}

				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(loadMoreView2) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
					e.printStackTrace();
				}

				if (scrollEnd) {
					foot_more2.setText(R.string.loading);
					foot_progress2.setVisibility(View.VISIBLE);
					getData2();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView2.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView2.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Applies the same reset as tab 1; with start2 at 0, getData2 requests page 1.
				if (!isRequesting2) {
					foot_progress2.setVisibility(View.GONE);
					foot_more2.setText("");

					if (NetworkUtils
							.isNetworkConnected(DocumentActivity.this)
							&& !isRequesting2) {
						list2.clear();
						start2 = 0;
						end2 = ROW_COUNT - 1;
						getData2();
					} else {
						myHandler2.sendEmptyMessage(1000);
					}
				}

			}
		});
		listView2.setItemsCanFocus(true);

		// tab3///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		listView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Uses the same offset of one and opens the row as TYPE_CI_DETAIL.
				int position = arg2 - 1;

				if (position >= 0 && position < list3.size()) {
					currentPosition3 = position;

					controller.gotoDoDetails_cjdb(DocumentActivity.this,
							list3.get(position), TYPE_CI_DETAIL);
				}

			}
		});
		listView3.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView3.onScrollStateChanged(view, scrollState);

				// This tab uses doneCount as its server total.
				if (isRequesting3 || doneCount <= start3)
					return;

				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(loadMoreView3) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
					e.printStackTrace();
				}

				if (scrollEnd) {
					foot_more3.setText(R.string.loading);
					foot_progress3.setVisibility(View.VISIBLE);
					getData3();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView3.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView3.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Applies the same reset as tab 1 to tab 3's list and offsets.
				if (!isRequesting3) {
					foot_progress3.setVisibility(View.GONE);
					foot_more3.setText("");

					if (NetworkUtils
							.isNetworkConnected(DocumentActivity.this)
							&& !isRequesting3) {
						list3.clear();
						start3 = 0;
						end3 = ROW_COUNT - 1;
						getData3();
					} else {
						myHandler3.sendEmptyMessage(1000);
					}
				}

			}
		});
		listView3.setItemsCanFocus(true);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab 1 needs nothing here, because onCreate already loads it.
				if (tabId.equals("tab_1")) {// 待办

				} else if (tabId.equals("tab_2")) {// 在途

					if (!loaded2) {
						loaded2 = true;
						getData2();
					}
				} else if (tabId.equals("tab_3")) {// 已办
					if (!loaded3) {
						loaded3 = true;
						getData3();
					}
				}
			}
		});
	}

	/**
	 * Creates each adapter only once over list, so both always hold the same rows and stay valid
	 * across mode switches. It then attaches the card adapter in mode 0 and the list adapter in
	 * any other mode, and runs again on every mode change.
	 */
	private void setAdapter() {
		if (adapter == null)
			adapter = new CardAdapter(this, list);

		if (listAdapter == null)
			listAdapter = new DoListAdapter(this, list);

		if (getListMode() == 0) {
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * Same as setAdapter, applied to tab 2's list2.
	 */
	private void setAdapter2() {
		if (adapter2 == null)
			adapter2 = new CardAdapter(this, list2);

		if (listAdapter2 == null)
			listAdapter2 = new DoListAdapter(this, list2);

		if (getListMode() == 0) {
			listView2.setAdapter(adapter2);
		} else {
			listView2.setAdapter(listAdapter2);
		}
	}

	/**
	 * Same as setAdapter, applied to tab 3's list3.
	 */
	private void setAdapter3() {
		if (adapter3 == null)
			adapter3 = new CardAdapter(this, list3);

		if (listAdapter3 == null)
			listAdapter3 = new DoListAdapter(this, list3);

		if (getListMode() == 0) {
			listView3.setAdapter(adapter3);
		} else {
			listView3.setAdapter(listAdapter3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// Switches to list mode 1 and reattaches the adapters of all three tabs. The broadcast
		// carries the list-mode-change event type from Globals.
		case R.id.more_button:
			moreButton.setVisibility(View.GONE);
			moreButton2.setVisibility(View.VISIBLE);
			setListMode(1);
			setAdapter();
			setAdapter2();
			setAdapter3();

			sendBroadcast(new Intent(Globals.ACTION_UI_REFRESH).putExtra(Globals.EVENT_TYPE, Globals.EVENT_LIST_MODE_CHANGE));
			break;
		case R.id.more_button2:
			moreButton2.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			setListMode(0);
			setAdapter();
			setAdapter2();
			setAdapter3();
			sendBroadcast(new Intent(Globals.ACTION_UI_REFRESH).putExtra(Globals.EVENT_TYPE, Globals.EVENT_LIST_MODE_CHANGE));
			break;
		// Opens the search screen through the controller and does not reload these lists.
		case R.id.refresh_button:// 启动查询功能
			controller.gotoSearchOfficialActivity(DocumentActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The first back press finishes the activity, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0 with RESULT_OK, the row last opened in the visible tab is dropped,
		// and that tab's count, start and end each go down by one. For example, start 20 and end
		// 29 become 19 and 28, and tab 1 still asks for page 28 / 10 + 1 = 3. The size check skips
		// removal when the saved position is no longer inside the list.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				if (tabHost.getCurrentTab() == 0) {
					if (list.size() > currentPosition) {

						list.remove(currentPosition);
						adapter.notifyDataSetChanged();
						listAdapter.notifyDataSetChanged();
						todoCount--;
						start--;
						end--;
					}
				} else if (tabHost.getCurrentTab() == 1) {
					if (list2.size() > currentPosition2) {
						list2.remove(currentPosition2);
						adapter2.notifyDataSetChanged();
						listAdapter2.notifyDataSetChanged();
						doingCount--;
						start2--;
						end2--;
					}
				} else if (tabHost.getCurrentTab() == 2) {
					if (list3.size() > currentPosition3) {
						list3.remove(currentPosition3);
						adapter3.notifyDataSetChanged();
						listAdapter3.notifyDataSetChanged();
						doneCount--;
						start3--;
						end3--;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void getData() {

		// Fetches the next page of tab 1 on a new thread. Without a network it posts 1000 at once
		// and leaves isRequesting unchanged. Otherwise it marks the request as in flight, numbers
		// it and arms a 30-second timeout before starting the worker.
		if (!NetworkUtils.isNetworkConnected(this)) {
			myHandler.sendEmptyMessage(1000);
		} else {
			isRequesting = true;
			// reqId is captured so that myHandler can match the result against requestId.
			final int reqId = ++requestId;
			myHandler.postDelayed(timeout, 30000);
			new Thread() {
				@Override
				public void run() {
					super.run();

					Message msg = new Message();
					msg.arg1 = reqId;
					List<DoSketch> rows = new ArrayList<DoSketch>();
					try {
						// The worker waits one second before calling the server.
						Thread.sleep(1000);

						getSharedPreferences("config",
								Activity.MODE_PRIVATE).getString(
								"user_id", "");
						String result = null;
						// TYPE_QXJ uses getDoHolday. TYPE_SW, TYPE_FW and any other value use
						// getDo with the same page arguments.
						if (type == TYPE_FW) {
							// The page number is derived from end. For example, end 29 with
							// ROW_COUNT 10 requests page 29 / 10 + 1 = 3 of size 10.
							result = HttpService.getDo(
									extra,
									String.valueOf(end
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						} else if (type == TYPE_QXJ) {
							result = HttpService
									.getDoHolday(
											extra,
											String.valueOf(end
													/ ROW_COUNT + 1),
											String.valueOf(ROW_COUNT));
						} else {
							result = HttpService.getDo(
									extra,
									String.valueOf(end
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						}

						// A null result becomes 1004 with a generic failure text. JSON errors and
						// other exceptions reach the catch block and become 1002, carrying the
						// exception.
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							todoCount = JsonUtils.getJSONInt(obj,
									"total");
							doingCount = JsonUtils.getJSONInt(obj,
									"doingCount");
							copytoCount = JsonUtils.getJSONInt(obj,
									"copytoCount");
							doneCount = JsonUtils.getJSONInt(obj,
									"doneCount");
							sumCount = JsonUtils.getJSONInt(obj,
									"sumCount");
							JSONArray resArray = JsonUtils
									.getJsonArray(obj, "list");

							// Each element of "list" becomes one DoSketch. Tab 1 marks its rows
							// with preAcotorType 0 and calls setType only for type values 0, 1 and
							// 2.
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);
								DoSketch doSketch = new DoSketch();

								doSketch.setTitle(JsonUtils.getJSONString(resObj,
										"documentTitle"));
								doSketch.setAstUpdateDate(JsonUtils
										.getJSONString(resObj, "updateDate"));
								doSketch.setClassify(JsonUtils.getJSONString(
										resObj, "leibie"));
								doSketch.setShouwenshijian(JsonUtils
										.getJSONString(resObj,
												"taskCreateTime"));
								doSketch.setWorkflowGUID(JsonUtils
										.getJSONString(resObj,
												"workflowGUID"));
								doSketch.setCommingUnit(JsonUtils
										.getJSONString(resObj,
												"commingUnit"));
								doSketch.setZhusong(JsonUtils.getJSONString(
										resObj, "zhusong"));
								doSketch.setPreAcotor(JsonUtils
										.getJSONString(resObj,
												"taskSender"));
								doSketch.setStatus(JsonUtils.getJSONString(
										resObj, "status"));
								doSketch.setInstanceGUID(JsonUtils
										.getJSONString(resObj,
												"processInstanceId"));
								doSketch.setTaskID(JsonUtils.getJSONString(
										resObj, "taskId"));
								doSketch.setTaskAssignee(JsonUtils
										.getJSONString(resObj,
												"taskAssignee"));
								doSketch.setTaskName(JsonUtils.getJSONString(
										resObj, "taskName"));
								doSketch.setTaskAssigneeId(JsonUtils
										.getJSONString(resObj,
												"taskAssigneeId"));
								doSketch.setProcessDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"processDefinitionKey"));
								doSketch.setTaskDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"taskDefinitionKey"));
								doSketch.setDocumentTitle(JsonUtils
										.getJSONString(resObj,
												"documentTitle"));
								doSketch.setBusinessIds(JsonUtils
										.getJSONString(resObj,
												"businessIds"));
								doSketch.setProcessSerialNumber(JsonUtils
										.getJSONString(resObj,
												"processSerialNumber"));
								doSketch.setProcessDefinitionId(JsonUtils
										.getJSONString(resObj,
												"processDefinitionId"));
								doSketch.setPreAcotorType(0);
								JsonUtils.getJSONString(resObj, "type");

								if (type == TYPE_SW) {
									doSketch.setType(0);
								} else if (type == TYPE_FW) {
									doSketch.setType(1);
								} else if (type == TYPE_QXJ) {
									doSketch.setType(2);
								}

								rows.add(doSketch);
							}
							// The rows reach the main thread in msg.obj; list itself is changed
							// only by myHandler.
							msg.obj = rows;
							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Once the timeout has cleared isRequesting, a late result is not posted at
					// all. A result posted after a newer request has started is dropped by its
					// number.
					if (isRequesting)
						myHandler.sendMessage(msg);
				}

			}.start();
		}
	}

	/**
	 * Follows the same flow as getData for tab 2, with its own flag, counter, timeout2 and
	 * myHandler2.
	 */
	private void getData2() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			myHandler2.sendEmptyMessage(1000);
		} else {
			isRequesting2 = true;
			final int reqId = ++requestId2;
			myHandler2.postDelayed(timeout2, 30000);
			new Thread() {
				@Override
				public void run() {
					super.run();

					Message msg = new Message();
					msg.arg1 = reqId;
					List<DoSketch> rows = new ArrayList<DoSketch>();
					try {
						Thread.sleep(1000);
						getSharedPreferences("config",
								Activity.MODE_PRIVATE).getString(
								"user_id", "");
						String result = null;
						// Both branches call getDo2 with a page number taken from start2: 0 gives
						// page 1 and 10 gives page 2.
						if (type == TYPE_FW) {
							result = HttpService.getDo2(
									extra,
									String.valueOf(start2
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						} else {
							result = HttpService.getDo2(
									extra,
									String.valueOf(start2
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						}
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							todoCount = JsonUtils.getJSONInt(obj,
									"total");
							doingCount = JsonUtils.getJSONInt(obj,
									"doingCount");
							copytoCount = JsonUtils.getJSONInt(obj,
									"copytoCount");
							doneCount = JsonUtils.getJSONInt(obj,
									"doneCount");
							sumCount = JsonUtils.getJSONInt(obj,
									"sumCount");
							JSONArray resArray = JsonUtils
									.getJsonArray(obj, "list");
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);

								DoSketch doSketch = new DoSketch();

								doSketch.setTitle(JsonUtils.getJSONString(resObj,
										"documentTitle"));
								doSketch.setShouwenshijian(JsonUtils
										.getJSONString(resObj,
												"taskCreateTime"));
								doSketch.setPreAcotor(JsonUtils
										.getJSONString(resObj,
												"taskSender"));
								doSketch.setAstUpdateDate(JsonUtils
										.getJSONString(resObj, "updateDate"));
								doSketch.setClassify(JsonUtils.getJSONString(
										resObj, "leibie"));
								doSketch.setWorkflowGUID(JsonUtils
										.getJSONString(resObj,
												"workflowGUID"));
								doSketch.setCommingUnit(JsonUtils
										.getJSONString(resObj,
												"commingUnit"));
								doSketch.setZhusong(JsonUtils.getJSONString(
										resObj, "zhusong"));
								doSketch.setStatus(JsonUtils.getJSONString(
										resObj, "status"));
								doSketch.setInstanceGUID(JsonUtils
										.getJSONString(resObj,
												"processInstanceId"));
								doSketch.setTaskID(JsonUtils.getJSONString(
										resObj, "taskId"));
								doSketch.setTaskAssignee(JsonUtils
										.getJSONString(resObj,
												"taskAssignee"));
								doSketch.setTaskName(JsonUtils.getJSONString(
										resObj, "taskName"));
								doSketch.setTaskAssigneeId(JsonUtils
										.getJSONString(resObj,
												"taskAssigneeId"));
								doSketch.setProcessDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"processDefinitionKey"));
								doSketch.setTaskDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"taskDefinitionKey"));
								doSketch.setDocumentTitle(JsonUtils
										.getJSONString(resObj,
												"documentTitle"));
								doSketch.setBusinessIds(JsonUtils
										.getJSONString(resObj,
												"businessIds"));
								doSketch.setProcessSerialNumber(JsonUtils
										.getJSONString(resObj,
												"processSerialNumber"));
								doSketch.setProcessDefinitionId(JsonUtils
										.getJSONString(resObj,
												"processDefinitionId"));

								// Tab 2 rows get preAcotorType 1 and an empty state.
								doSketch.setPreAcotorType(1);
								doSketch.setState("");

								if (type == TYPE_SW) {
									doSketch.setType(0);
								} else if (type == TYPE_FW) {
									doSketch.setType(1);
								} else if (type == TYPE_QXJ) {
									doSketch.setType(2);
								}

								rows.add(doSketch);
							}
							msg.obj = rows;
							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting2)
						myHandler2.sendMessage(msg);
				}

			}.start();
		}
	}

	/**
	 * Follows the same flow as getData for tab 3, with its own flag, counter, timeout3 and
	 * myHandler3.
	 */
	private void getData3() {

		if (!NetworkUtils.isNetworkConnected(this)) {
			myHandler3.sendEmptyMessage(1000);
		} else {
			isRequesting3 = true;
			final int reqId = ++requestId3;
			myHandler3.postDelayed(timeout3, 30000);
			new Thread() {
				@Override
				public void run() {
					super.run();

					Message msg = new Message();
					msg.arg1 = reqId;
					List<DoSketch> rows = new ArrayList<DoSketch>();
					try {
						Thread.sleep(1000);

						getSharedPreferences("config",
								Activity.MODE_PRIVATE).getString(
								"user_id", "");
						String result = null;
						// Both branches call getDo3 with a page number taken from start3.
						if (type == TYPE_FW) {
							result = HttpService.getDo3(
									extra,
									String.valueOf(start3
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						} else {
							result = HttpService.getDo3(
									extra,
									String.valueOf(start3
											/ ROW_COUNT + 1),
									String.valueOf(ROW_COUNT));
						}

						if (result != null) {
							JSONObject obj = new JSONObject(result);
							todoCount = JsonUtils.getJSONInt(obj,
									"total");
							doingCount = JsonUtils.getJSONInt(obj,
									"doingCount");
							copytoCount = JsonUtils.getJSONInt(obj,
									"copytoCount");
							doneCount = JsonUtils.getJSONInt(obj,
									"doneCount");
							sumCount = JsonUtils.getJSONInt(obj,
									"sumCount");
							JSONArray resArray = JsonUtils
									.getJsonArray(obj, "list");
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);

								DoSketch doSketch = new DoSketch();

								doSketch.setTitle(JsonUtils.getJSONString(resObj,
										"documentTitle"));

								// Tab 3 fills some fields from different keys than the other tabs.
								// The sender comes from "lastAssigneeName", the shown time from
								// "endTime" and the update date from "startTime"; the row also
								// stores "deleteReason".
								doSketch.setPreAcotor(JsonUtils
										.getJSONString(resObj,
												"lastAssigneeName"));
								doSketch.setShouwenshijian(JsonUtils
										.getJSONString(resObj, "endTime"));
							
								doSketch.setAstUpdateDate(JsonUtils
										.getJSONString(resObj, "startTime"));
								doSketch.setClassify(JsonUtils.getJSONString(
										resObj, "leibie"));
								doSketch.setWorkflowGUID(JsonUtils
										.getJSONString(resObj,
												"workflowGUID"));
								doSketch.setCommingUnit(JsonUtils
										.getJSONString(resObj,
												"commingUnit"));
								doSketch.setZhusong(JsonUtils.getJSONString(
										resObj, "zhusong"));
								doSketch.setStatus(JsonUtils.getJSONString(
										resObj, "status"));
								doSketch.setInstanceGUID(JsonUtils
										.getJSONString(resObj,
												"processInstanceId"));
								doSketch.setTaskID(JsonUtils.getJSONString(
										resObj, "taskId"));
								doSketch.setTaskAssignee(JsonUtils
										.getJSONString(resObj,
												"taskAssignee"));
								doSketch.setTaskName(JsonUtils.getJSONString(
										resObj, "taskName"));
								doSketch.setTaskAssigneeId(JsonUtils
										.getJSONString(resObj,
												"taskAssigneeId"));
								doSketch.setProcessDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"processDefinitionKey"));
								doSketch.setTaskDefinitionKey(JsonUtils
										.getJSONString(resObj,
												"taskDefinitionKey"));
								doSketch.setDocumentTitle(JsonUtils
										.getJSONString(resObj,
												"documentTitle"));
								doSketch.setBusinessIds(JsonUtils
										.getJSONString(resObj,
												"businessIds"));
								doSketch.setProcessSerialNumber(JsonUtils
										.getJSONString(resObj,
												"processSerialNumber"));
								doSketch.setProcessDefinitionId(JsonUtils
										.getJSONString(resObj,
												"processDefinitionId"));
								doSketch.setDeleteReason(JsonUtils
										.getJSONString(resObj,
												"deleteReason"));

								// Tab 3 rows get preAcotorType 3 and an empty state.
								doSketch.setPreAcotorType(3);
								doSketch.setState("");

								if (type == TYPE_SW) {
									doSketch.setType(0);
								} else if (type == TYPE_FW) {
									doSketch.setType(1);
								} else if (type == TYPE_QXJ) {
									doSketch.setType(2);
								}

								rows.add(doSketch);
							}
							msg.obj = rows;
							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting3)
						myHandler3.sendMessage(msg);
				}

			}.start();
		}
	}

	/**
	 * Toasts are dropped while the activity is paused.
	 */
	private void toastInfo(String str) {
		if (isResume) {
			Toast.makeText(DocumentActivity.this, str, Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Handles load results, network errors and timeouts for each tab.
	 */
	private final Handler myHandler = new Handler() {
		// Created during activity construction with no Looper argument, so it runs on the main
		// thread and may touch views. Every message except the timeout's own run and a result of
		// an earlier request cancels the pending timeout and ends with isRequesting cleared.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// super.dispatchMessage has just run the runnable, which queues the 1001 message that
			// is handled below. The runnable's own message stops here.
			if (msg.getCallback() == timeout) {
				return;
			}
			// Codes 1000 and 1001 skip the number check, because they are sent without a request
			// number in arg1. Stale results with codes 1002 to 1004 return here without clearing
			// isRequesting.
			if (msg.what >= 1002 && msg.arg1 != requestId) {
				return;
			}
			removeCallbacks(timeout);

			switch (msg.what) {
			// 1000 means no network. It ends the refresh animation, shows the footer and sets it
			// to the retry text.
			case 1000:
				adapter.notifyDataSetChanged();

				listView.onRefreshComplete();
				loadMoreView.setVisibility(View.VISIBLE);
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo(getString(R.string.network_poor));
				break;

			// 1001 means timeout. The toast appears only if the request was still in flight.
			// Because isRequesting is cleared at the end, the worker then posts nothing.
			case 1001:
				adapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;

			// 1002 means the worker threw, and the exception's message is appended to the toast.
			case 1002:
				adapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003:
				// Appends the page and advances paging by one full page, however many rows came
				// back. For example, end 9 gives start 10 and end 19.
				list.addAll((List<DoSketch>) msg.obj);
				start = end + 1;
				end += ROW_COUNT;
				adapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ (new Date()).toLocaleString());

				if (todoCount <= start) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.all_loaded);
				} else {
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.loading);
				}

				setIndicatorCount(0, todoCount);
				break;
			// 1004 means the server returned nothing, and msg.obj holds the failure text.
			case 1004:
				adapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				toastInfo((String) msg.obj);
				break;
			}

			// Cleared for every accepted message, so the next scroll or refresh can load again.
			isRequesting = false;
		}
	};

	/**
	 * Handles messages the same way as myHandler for tab 2, using timeout2, requestId2, doingCount
	 * and badge index 1.
	 */
	private final Handler myHandler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() == timeout2) {
				return;
			}
			if (msg.what >= 1002 && msg.arg1 != requestId2) {
				return;
			}
			removeCallbacks(timeout2);

			switch (msg.what) {
			case 1000:
				adapter2.notifyDataSetChanged();

				listView2.onRefreshComplete();
				loadMoreView2.setVisibility(View.VISIBLE);
				foot_progress2.setVisibility(View.GONE);
				foot_more2.setText(R.string.rerefresh);

				toastInfo(getString(R.string.network_poor));
				break;

			case 1001:
				adapter2.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
				listView2.onRefreshComplete();
				foot_progress2.setVisibility(View.GONE);
				foot_more2.setText(R.string.rerefresh);

				if (isRequesting2) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;

			case 1002:
				adapter2.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
				listView2.onRefreshComplete();
				foot_progress2.setVisibility(View.GONE);
				foot_more2.setText(R.string.rerefresh);

				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003:
				list2.addAll((List<DoSketch>) msg.obj);
				// end2 advances as in tab 1, but getData2 reads start2 for the page number.
				start2 = end2 + 1;
				end2 += ROW_COUNT;
				adapter2.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
				listView2
						.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ (new Date()).toLocaleString());

				if (doingCount <= start2) {
					foot_progress2.setVisibility(View.GONE);
					foot_more2.setText(R.string.all_loaded);
				} else {
					foot_progress2.setVisibility(View.VISIBLE);
					foot_more2.setText(R.string.loading);
				}

				setIndicatorCount(1, doingCount);
				break;
			case 1004:
				adapter2.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
				listView2.onRefreshComplete();
				foot_progress2.setVisibility(View.GONE);
				foot_more2.setText(R.string.rerefresh);

				toastInfo((String) msg.obj);
				break;
			}

			isRequesting2 = false;
		}
	};

	/**
	 * Handles messages the same way as myHandler for tab 3, using timeout3, requestId3, doneCount
	 * and badge index 2.
	 */
	private final Handler myHandler3 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() == timeout3) {
				return;
			}
			if (msg.what >= 1002 && msg.arg1 != requestId3) {
				return;
			}
			removeCallbacks(timeout3);

			switch (msg.what) {
			case 1000:
				adapter3.notifyDataSetChanged();

				listView3.onRefreshComplete();
				loadMoreView3.setVisibility(View.VISIBLE);
				foot_progress3.setVisibility(View.GONE);
				foot_more3.setText(R.string.rerefresh);

				toastInfo(getString(R.string.network_poor));
				break;

			case 1001:
				adapter3.notifyDataSetChanged();
				listAdapter3.notifyDataSetChanged();
				listView3.onRefreshComplete();
				foot_progress3.setVisibility(View.GONE);
				foot_more3.setText(R.string.rerefresh);

				if (isRequesting3) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;

			case 1002:
				adapter3.notifyDataSetChanged();
				listAdapter3.notifyDataSetChanged();
				listView3.onRefreshComplete();
				foot_progress3.setVisibility(View.GONE);
				foot_more3.setText(R.string.rerefresh);

				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003:
				list3.addAll((List<DoSketch>) msg.obj);
				start3 = end3 + 1;
				end3 += ROW_COUNT;
				adapter3.notifyDataSetChanged();
				listAdapter3.notifyDataSetChanged();
				listView3
						.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ (new Date()).toLocaleString());

				if (doneCount <= start3) {
					foot_progress3.setVisibility(View.GONE);
					foot_more3.setText(R.string.all_loaded);
				} else {
					foot_progress3.setVisibility(View.VISIBLE);
					foot_more3.setText(R.string.loading);
				}

				setIndicatorCount(2, doneCount);

				break;
			case 1004:
				adapter3.notifyDataSetChanged();
				listAdapter3.notifyDataSetChanged();
				listView3.onRefreshComplete();
				foot_progress3.setVisibility(View.GONE);
				foot_more3.setText(R.string.rerefresh);

				toastInfo((String) msg.obj);
				break;
			}

			isRequesting3 = false;
		}
	};

	/**
	 * Posted 30 seconds after each getData request starts. It sends 1001 with arg1 left at 0,
	 * which myHandler accepts because codes below 1002 skip the number check. Any accepted message
	 * removes it first.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * Same as timeout, for tab 2 through myHandler2.
	 */
	private final Runnable timeout2 = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler2.sendMessage(msg);
		}
	};

	/**
	 * Same as timeout, for tab 3 through myHandler3.
	 */
	private final Runnable timeout3 = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler3.sendMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	/**
	 * Reads the stored mode on each call. The default, 0, means the card adapter.
	 */
	private int getListMode() {
		int listMode;
		SharedPreferences sp = getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		listMode = sp.getInt("list_mode", 0);
		return listMode;
	}

	/**
	 * Created with the activity and registered by regUIEventReceiver in onCreate.
	 */
	private UIEventReceiver uiEventReceiver = new UIEventReceiver();

	private void regUIEventReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action string reach the receiver.
		filter.addAction("com.notrhdoo_work.action.UIRefreshEvent");
		registerReceiver(uiEventReceiver, filter);
	}

	private void unregUIEventReceiver() {
		unregisterReceiver(uiEventReceiver);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregUIEventReceiver();
		super.onDestroy();
	}

	class UIEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Event type 1 reapplies the adapters of all three tabs using the stored list mode.
			// Other types, and a missing extra that reads as -1, are ignored.
			int eventType = intent.getIntExtra("event_type", -1);
			switch (eventType) {
			case 1:
				setAdapter();
				setAdapter2();
				setAdapter3();
				break;

			default:
				break;
			}
		}
	}
}
