/*
 * Shows the user's mailbox as a paged pull-to-refresh list, loading ten rows at a time from
 * MailService on a background thread. getData starts a numbered request with a 30-second timeout;
 * the worker parses the JSON reply into JSONMailUtlis rows and reports a status code to myHandler,
 * which updates the list, footer and toasts on the main thread. The fields start, end and
 * totalCount track which page comes next and whether more remain, while isRequesting and requestId
 * keep one request active and drop stale replies. Scrolling to the footer loads the next page,
 * pulling down reloads from page one, and tapping a row opens its content.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.MailsContentAdapter;
import com.norvelia.bean.JSONMailUtlis;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.MailService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的邮箱
 */
public class MailsActivity extends Activity implements View.OnClickListener{
	/**
	 * Rows shown by the list; init replaces this list before setAdapter runs, so the adapter is
	 * given the same list that successful replies are appended to.
	 */
	private List<JSONMailUtlis> data = new ArrayList<JSONMailUtlis>();
	private MailsContentAdapter adapter;
	private View loadMoreView;
	private PullToRefreshListview listView;
	private ImageView iv_mymail_01;
	private ImageView iv_mymail_02;
	private String url;
	private TextView foot_more;
	private Intent intent;
	private ProgressBar foot_progress;
	private int currentPosition;
	private boolean isRequesting = false;
	/**
	 * Incremented for each request and by a timeout; a worker's reply is accepted only if its
	 * captured id still matches.
	 */
	private int requestId = 0;
	/**
	 * Total row count reported by the server, used to decide whether another page exists.
	 */
	private int totalCount=0;
	private final int ROW_COUNT=10;
	/**
	 * Zero-based row range of the next page to fetch; start/ROW_COUNT+1 gives the page number sent
	 * to the service.
	 */
	private int start=0,end=9;
	/**
	 * Toasts are shown only while the activity is in the foreground.
	 */
	private boolean isResume=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myemail);
		OAApp.getInstance().addActivity(this);
		init();
		setAdapter();
		// Listeners are attached before the first request so the footer and refresh callbacks are
		// ready when its reply arrives.
		setListeners();
		getData();
	}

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
	
	private void init() {
		iv_mymail_01 = (ImageView)findViewById(R.id.iv_mymail_01);
		iv_mymail_02 = (ImageView)findViewById(R.id.iv_mymail_02);
		listView = (PullToRefreshListview)findViewById(R.id.list);	
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		data = new ArrayList<JSONMailUtlis>();
	}
	
	private void setAdapter() {
		if (adapter == null) {
			adapter = new MailsContentAdapter(data, getApplicationContext(),R.layout.mailbox_item_up);
		}
		listView.setAdapter(adapter);
	
		
	}

	public void getData()
	{
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			final int id = ++requestId;
			// If no reply is handled within 30 seconds, the timeout runnable reports code 1001.
			myHandler.postDelayed(timeout, 30000);
			new Thread(){
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// Tags the reply with this request's id so the handler can ignore it once a
					// newer request or a timeout has moved requestId on.
					msg.arg1 = id;
					try
					{
						sleep(1000);
						String userCdoe = getSharedPreferences("config",
								Activity.MODE_PRIVATE).getString(
								"userGUID", "");
						// With start at 0 this asks for page 1; after one successful page start is
						// 10, giving page 2.
						String flag = MailService.getMail(userCdoe,String.valueOf(start/ROW_COUNT+1),String.valueOf(ROW_COUNT));
						if(flag!=null)
						{
							JSONObject jsonObj=new JSONObject(flag);
							// Total row count is carried in arg2, leaving arg1 for the request id.
							msg.arg2=JsonUtils.getJSONInt(jsonObj, "count");
							List<JSONMailUtlis> rows = new ArrayList<JSONMailUtlis>();
							JSONArray resArray=JsonUtils.getJsonArray(jsonObj,"list");
							for(int i=0;i<resArray.length();i++){
								JSONArray array = resArray.getJSONArray(i);
								JSONMailUtlis doSketch = new JSONMailUtlis();
								// Each row array holds its fields by position: content url, title,
								// body, sender url, sender name and send date at indexes 0 to 5.
								for(int j=0;j<array.length();j=5,j++)
								{
									doSketch.setContent_url(array.get(0).toString().trim());
									doSketch.setTitle(array.get(1).toString().trim());
									if(array.get(2)!=null){
									// Splitting on CRLF and joining the parts strips line breaks
									// from the body, so "a\r\nb" becomes "ab".
									String [] temp=array.get(2).toString().trim().split("\r\n");
									String ss="";
									for(int k=0;k<temp.length;k++){
										ss+=temp[k];
									}
									doSketch.setContent(ss);}
									else{
										doSketch.setContent(array.get(2).toString().trim());
									}
									doSketch.setFromUrl(array.get(3).toString().trim());
									doSketch.setFromName(array.get(4).toString().trim());
									doSketch.setSendData(array.get(5).toString().trim());
								}
								rows.add(doSketch);
							}
							// Success hands the parsed rows to the handler as code 1003; a null
							// reply from the service becomes code 1004 with a failure text.
							msg.obj = rows;
							msg.what = 1003;
						}else{
							msg.what=1004;
							msg.obj = getString(R.string.loading_fail);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Once the request is no longer marked pending, the reply is not sent at all.
					if(isRequesting)
					{
					myHandler.sendMessage(msg);
					}
				}
			}.start();
		}else {
			// Without a network connection no request starts and the handler reports code 1000
			// immediately.
			myHandler.sendEmptyMessage(1000);
		}
	}
	
	/*
	 * 请求超时线程
	 */
	private final Runnable timeout = new Runnable() {
					// Runs on the main thread via postDelayed and posts a separate 1001 message
					// rather than handling the timeout itself.
					public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
			}};

	private final  Handler myHandler = new Handler(){
			@Override
		public void dispatchMessage(Message msg) {
			// A result from a request that timed out or was replaced is ignored.
			if (msg.what >= 1002 && msg.what <= 1004 && msg.arg1 != requestId) {
				return;
			}
			super.dispatchMessage(msg);
			// Any handled message cancels a pending timeout, so a reply arriving in time stops
			// code 1001 from firing.
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1000:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				loadMoreView.setVisibility(View.VISIBLE);
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				// The flag is still set here because it is cleared only after the switch, so the
				// timeout toast appears only for a request that was pending.
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				// Moving the id on makes a reply that arrives after the timeout fail the id check
				// and be dropped.
				requestId++;
				break;

			case 1002://exception
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003://sucess
				data.addAll((List<JSONMailUtlis>) msg.obj);
				totalCount = msg.arg2;
				// Advances the window by one page: start 0 and end 9 become 10 and 19.
				start=end+1;
				end=end+ROW_COUNT;
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(
						R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				// For example, with 25 rows in total the footer shows "loading" after pages one
				// and two, then "all loaded" once start reaches 30.
				if(totalCount<=start)
				{
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.all_loaded);
				}
				else
				{
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.loading);
				}
				break;
			case 1004://load_fail
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo((String)msg.obj);
				break;
				
			}
			// Clearing the flag after every result message lets scrolling or pull-to-refresh start
			// the next request; the posted timeout runnable itself does not clear it.
			if (msg.getCallback() == null) {
				isRequesting = false;
			}
			
		}
		
	};
	
	
	/**
	 * Skips the toast when the activity is paused, so background replies stay silent.
	 */
	private void toastInfo(String info) {
		if (isResume) {
			Toast.makeText(this, info,  Toast.LENGTH_LONG).show();
		}
	}


	private void setListeners() {
		iv_mymail_01.setOnClickListener(this);	
		iv_mymail_02.setOnClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int index,long id) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
				// the list has a pull-to-refresh header at position 0
				int position=index-1;
				if(position>=0&&position<data.size()){
					currentPosition=position;
					// Opens a row only if its position is below the server's total count.
					if(totalCount>currentPosition)
					{
						intent = new Intent(MailsActivity.this,MialContentActivity.class);
						intent.putExtra("content_url", data.get(index - 1).getContent_url());
						intent.putExtra("fromName", data.get(index - 1).getFromName());
						intent.putExtra("sendData", data.get(index - 1).getSendData());
						intent.putExtra("fromUrl", data.get(index - 1).getFromUrl());
						startActivity(intent);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				listView.onScrollStateChanged(view, scrollState);
				// A new page is fetched only when no request is pending, more rows remain and the
				// footer is the last visible item.
				if(!isRequesting&&totalCount>start)
				{
					boolean scrollEnd = false;
					try {
						// getPositionForView can fail for a view not attached to the list; any
						// exception is treated as not at the end.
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
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
		});
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!isRequesting)
				{
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(MailsActivity.this)) {
						// Refresh drops the loaded rows and resets the window to rows 0 to 9 so
						// the next request fetches page 1.
						data.clear();
						start = 0; end = ROW_COUNT-1;
						getData();
					} else {
						// Offline refresh leaves the current rows in place and shows the network
						// message through code 1000.
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mymail_01:
			// The first header icon closes the mailbox and the second opens the compose screen.
			finish();
			break;
		case R.id.iv_mymail_02:
			Intent intent = new Intent(this,MyEmail_toWrite.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
