/*
 * Searches official documents on an Android screen, either by a typed keyword or by one of three
 * fixed categories, and shows the results in a pull-to-refresh list that loads ten rows per page.
 * getData runs the request on a worker thread and turns the JSON reply into DoSketch rows. It
 * posts a Message tagged with the current requestId to myHandler, and a 30-second timeout Runnable
 * posts its own tagged message. myHandler runs on the UI thread: it drops messages from replaced
 * requests, then updates the shared list, the paging fields and isRequesting. The list is opened
 * with ClientController when a row is tapped.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.CardAdapter;
import com.norvelia.bean.DoSketch;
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

/**公文查询
 * 
 * **/
public class SearchOfficialActivity extends Activity implements View.OnClickListener{
	
	private Button backBtn; //返回
	private Button searchBtn; //搜索按钮
	private Button cancelBtn; //取消按钮
	private LinearLayout layou_search;
	private EditText searchEdt; //搜索框

	private Button quick_search01; // 快捷发文
	
	private Button quick_search02; //快捷收文
	
	private Button quick_search03; //快捷活动
	
	private TextView foot_more; // 加载更多
	private ProgressBar foot_progress;
	private PullToRefreshListview listView;
	private View loadMoreView; //加载更多布局
	private CardAdapter adapter;
	/**
	 * Page size. It also sets how far start and end move after each page loads.
	 */
	private final int ROW_COUNT = 10;
	private List<DoSketch> list = new ArrayList<DoSketch>();
	/**
	 * start and end are the inclusive row range of the next page to fetch. After the first page
	 * loads they go from 0..9 to 10..19.
	 */
	private int start = 0;
	private int end = ROW_COUNT - 1;
	/**
	 * Set when getData starts a request and cleared by myHandler. While it is set, a new search, a
	 * refresh or a load-more does nothing. A worker only posts its result if the flag is still
	 * set.
	 */
	private boolean isRequesting = false;
	/**
	 * Increased on every request and on clearing the text. myHandler ignores result and timeout
	 * messages whose arg1 does not match it.
	 */
	private int requestId = 0; //当前请求编号
	private String word; //关键字
	/**
	 * Total row count reported by the server as sumCount. Load-more is only tried while it is
	 * greater than start.
	 */
	private int totalCount;
	/**
	 * Category sent with the query. The search button sets it to null, and the quick buttons set
	 * it to their category text.
	 */
	private String leibie; //查询类别
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_search);
		// Views and listeners must exist before setAdapter, because the listeners use list and
		// adapter only when events arrive.
		initViews();
		setListeners();
		setAdapter();
	}
	
	/**初始化
	 * 
	 */
	private void initViews(){
		backBtn = (Button)this.findViewById(R.id.back_button);
		searchBtn = (Button)this.findViewById(R.id.button_search);
		searchEdt = (EditText)this.findViewById(R.id.search_edit);
		cancelBtn = (Button)this.findViewById(R.id.cancel_button);
		layou_search = (LinearLayout)this.findViewById(R.id.layou_search);
		listView = (PullToRefreshListview)this.findViewById(R.id.listView);
		// The footer shows loading and end-of-list text. It is made non-clickable and disabled so
		// it does not act as a row.
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);//加载更多布局
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter runs in onCreate, which older ListView versions
		// require. The list stays hidden until the first search or quick search.
		listView.addFooterView(loadMoreView);
		listView.setVisibility(View.GONE);
		
		quick_search01 = (Button) this.findViewById(R.id.quick_search01);
		quick_search02 = (Button) this.findViewById(R.id.quick_search02);
		quick_search03 = (Button) this.findViewById(R.id.quick_search03);
	}
	
	/**设置监听
	 * 
	 */
	private void setListeners(){
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		quick_search01.setOnClickListener(this);
		quick_search02.setOnClickListener(this);
		quick_search03.setOnClickListener(this);
		
		//输入文字或为空时监听
		searchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// Emptying the box clears the results. Raising requestId makes myHandler discard
				// any reply or timeout still coming for the old request. Clearing isRequesting
				// also stops a worker from posting its result.
				if(TextUtils.isEmpty(str)){
					list.clear();
					adapter.notifyDataSetChanged();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					cancelBtn.setVisibility(View.INVISIBLE);
					isRequesting = false;
					myHandler.removeCallbacks(timeout);
					requestId++;
				}else{
					cancelBtn.setVisibility(View.VISIBLE);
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
		//edittext获取焦点时
		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search button and the search layout are visible only while the edit box has
				// focus.
				if(hasFocus){
					searchBtn.setVisibility(View.VISIBLE);
					layou_search.setVisibility(View.VISIBLE);
				}else{
					searchBtn.setVisibility(View.GONE);
					layou_search.setVisibility(View.GONE);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted down by one, so position 0 and the footer row (which lands
				// on list.size()) fall outside the range and are ignored.
				position = position - 1;
				if(position >= 0 && position < list.size()){
					ClientController.getController(getApplicationContext()).gotoDoDetails(SearchOfficialActivity.this, list.get(position).getInstanceGUID(),list.get(position).getType(),4);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Only fetches the next page when no request is running, more rows remain, and the
				// footer is the last visible position. The check is treated as false if it throws.
				if(!isRequesting && (totalCount > start)){
					boolean isEnd = false;
					try {
						isEnd = view.getPositionForView(loadMoreView) == view.getLastVisiblePosition();
					} catch (Exception e) {
						e.printStackTrace();
						isEnd = false;
					}
					if(isEnd){
						foot_more.setText(R.string.loading);
						foot_progress.setVisibility(View.VISIBLE);
						getData("");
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
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging at rows 0..9 and reloads with the current word and
				// category.
				if(!isRequesting){
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(SearchOfficialActivity.this)) {
						list.clear();
						start = 0;
						end = ROW_COUNT - 1;
						getData("");
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);
	}
	
	//隐藏键盘
	public void hideSoftKeyboard(Context context , EditText et){  
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Asks for the keyboard to close, then pauses the UI thread for 200 ms before closing
			// the screen.
			this.hideSoftKeyboard(getBaseContext(), searchEdt);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
			break;
		case R.id.button_search: //搜索
			// A keyword search drops any quick category, so the server receives the text "null"
			// for the category.
			leibie = null;
			word = searchEdt.getText().toString().trim();
			// Does nothing on an empty keyword or while a request is running.
			if(TextUtils.isEmpty(word) || isRequesting){
				return;
			}
			this.hideSoftKeyboard(getBaseContext(), searchEdt);
			if (NetworkUtils.isNetworkConnected(this)) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
				list.clear();
				adapter.notifyDataSetChanged();
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(getString(R.string.loading));
				listView.setVisibility(View.VISIBLE);
				start = 0;
				end = ROW_COUNT - 1;
				getData("");
			} else {
				myHandler.sendEmptyMessage(1000);
			}
			break;
		case R.id.cancel_button: //取消按钮
			// Setting empty text triggers the TextWatcher above, which clears the results and
			// drops any request in flight.
			searchEdt.setText("");
			word = null;
			break;
		// The three quick searches differ only in the category text. They keep whatever word was
		// last searched and do not check isRequesting.
		case R.id.quick_search01:
			//发文
			if (NetworkUtils.isNetworkConnected(this)) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
				list.clear();
				adapter.notifyDataSetChanged();
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(getString(R.string.loading));
				listView.setVisibility(View.VISIBLE);
				start = 0;
				end = ROW_COUNT - 1;
				leibie = "发文";
				getData("");
			} else {
				myHandler.sendEmptyMessage(1000);
			}
			break;
		case R.id.quick_search02:
			//收文
			if (NetworkUtils.isNetworkConnected(this)) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				list.clear();
				adapter.notifyDataSetChanged();
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(getString(R.string.loading));
				listView.setVisibility(View.VISIBLE);
				start = 0;
				end = ROW_COUNT - 1;
				leibie = "收文";
				getData("");
			} else {
				myHandler.sendEmptyMessage(1000);
			}
			break;
		case R.id.quick_search03:
			//活动
			if (NetworkUtils.isNetworkConnected(this)) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				list.clear();
				adapter.notifyDataSetChanged();
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(getString(R.string.loading));
				listView.setVisibility(View.VISIBLE);
				start = 0;
				end = ROW_COUNT - 1;
				leibie = "活动";
				getData("");
			} else {
				myHandler.sendEmptyMessage(1000);
			}
			break;
		default:
			break;
		}
	}
	
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The timeout Runnable is delivered as a posted message. Once it has run, it has
			// already sent its own 1001 message, so this delivery needs no further handling.
			super.dispatchMessage(msg);
			if (msg.getCallback() == timeout) {
				return;
			}
			// Results and timeouts of a request that was replaced or cancelled are ignored.
			if (msg.what > 1000 && msg.arg1 != requestId) {
				return;
			}
			removeCallbacks(timeout); // 让超时线程停止
			switch (msg.what) {
			case 1000: // 无网络
				errorReload();
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001: // 超时
				errorReload();
				// The toast is shown only if the request had not already finished or been
				// cancelled.
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1002: // 异常
				errorReload();
				// Message 1002 carries the exception thrown in the worker, and its message is
				// appended to the toast text.
				toastInfo(getString(R.string.contection_excption)+((Exception)msg.obj).getMessage());
				break;
			case 1003: // 加载成功
				// On success paging moves forward one page. For example, with sumCount 25 start
				// becomes 10, then 20, then 30. Only at 30 does totalCount <= start show the
				// all-loaded text.
				list.addAll((List<DoSketch>) msg.obj);
				totalCount = msg.arg2;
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
			case 1004: // 加载失败
				errorReload();
				toastInfo((String)msg.obj);
				break;
			default:
				break;
			}
			// Every message that gets past the checks above ends the current request, whatever its
			// outcome.
			isRequesting = false;
		}
	};
	
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// The timeout carries the requestId current when it fires. If the text was cleared
			// meanwhile, requestId changed and removeCallbacks stopped it, so it is not delivered.
			Message msg = new Message();
			msg.what = 1001;
			msg.arg1 = requestId;
			myHandler.sendMessage(msg);
		}
	};
	
	private void setAdapter() {
		// The activity and CardAdapter share this one list instance. Later clear and addAll calls
		// must be followed by notifyDataSetChanged.
		list = new ArrayList<DoSketch>();
		adapter = new CardAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	/**返回键
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen. The event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getData(final String orderBy) {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// The id is taken before the thread starts, so the result can be matched against
			// requestId later. Any earlier timeout is replaced by a fresh 30-second one.
			final int id = ++requestId;
			myHandler.removeCallbacks(timeout);
			myHandler.postDelayed(timeout, 30000); // 30秒钟超时
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.arg1 = id;
					try {
						// The worker waits one second, then reads word, leibie and start from the
						// shared fields as they are at that moment.
						Thread.sleep(1000);
						SharedPreferences settings = getSharedPreferences("config", 0);
						// The user GUID comes from the "config" preferences and is empty if it was
						// never stored.
						String userGUID = settings.getString("userGUID", "");
						// The page number is start/10+1, so rows 0..9 are page 1 and rows 10..19
						// are page 2. A null word or category is sent as the text "null".
						String json = HttpService.getSearchOfficial(userGUID, String.valueOf(word), String.valueOf(leibie),String.valueOf((start/10+1)),String.valueOf(ROW_COUNT));
						// A null reply becomes message 1004 with the loading-failed text. Parse
						// errors become message 1002.
						if(json != null){
							JSONObject object = new JSONObject(json);
							msg.arg2 = JsonUtils.getJSONInt(object, "sumCount");
							JSONArray jsonArray = JsonUtils.getJsonArray(object, "list");
							List<DoSketch> items = new ArrayList<DoSketch>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								DoSketch bean = new DoSketch();
								bean.setTitle(JsonUtils.getJSONString(jsonObject, "title"));
								bean.setAstUpdateDate(JsonUtils.getJSONString(jsonObject, "lastUpdateDate"));
								bean.setClassify(JsonUtils.getJSONString(jsonObject, "leibie"));
								bean.setShouwenshijian(JsonUtils.getJSONString(jsonObject, "shouwenshijian"));
								bean.setWorkflowGUID(JsonUtils.getJSONString(jsonObject, "workflowGUID"));
								bean.setCommingUnit(JsonUtils.getJSONString(jsonObject, "commingUnit"));
								bean.setZhusong(JsonUtils.getJSONString(jsonObject, "zhusong"));
								bean.setPreAcotor(JsonUtils.getJSONString(jsonObject, "preAcotor"));
								bean.setStatus(JsonUtils.getJSONString(jsonObject, "status"));
								bean.setInstanceGUID(JsonUtils.getJSONString(jsonObject, "instanceGUID"));
								bean.setPreAcotorType(0);
								String type = JsonUtils.getJSONString(jsonObject, "type");
								
								// The server type text maps to 1 for the outgoing string resource,
								// 2 for the activity string resource, and 0 for anything else.
								// This value is passed on when opening details.
								if(getString(R.string.outgoing2).equals(type)){
									bean.setType(1);
								}else if(getString(R.string.activity2).equals(type)){
									bean.setType(2);
								}else{
									bean.setType(0);
								}
								items.add(bean);
							}
							msg.obj = items;
							msg.what = 1003;
						}else{
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Skips posting if the request was cancelled by clearing the text, or if
					// myHandler already ended it, for example by timeout.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();

		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}
	
	/**错误的时候,为了能重新加载
	 * 
	 */
	private void errorReload() {
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// Both branches show the footer without a spinner. An empty list leaves it blank, while a
		// partly loaded list shows the re-refresh text.
		if (list.size() == 0) {
			loadMoreView.setVisibility(View.VISIBLE);
			foot_progress.setVisibility(View.GONE);
			foot_more.setText("");
		} else {
			loadMoreView.setVisibility(View.VISIBLE);
			foot_progress.setVisibility(View.GONE);
			foot_more.setText(R.string.rerefresh);
		}
	}

	private void toastInfo(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
}
