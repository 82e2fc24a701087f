/*
 * Shows one level of a contact list fetched from the server and lets the user open a deeper level
 * or a contact's details. onCreateView reads the title, id, root flag and type from the hosting
 * activity's intent, builds the list with a footer row and calls getData. getData fetches and
 * parses the JSON on a worker thread and hands the rows to myHandler on the main thread.
 * myHandler, the 30-second timeout runnable and the refresh and scroll listeners share
 * isRequesting and requestSeq. Refresh and scrolling start no fetch while one is marked in flight,
 * and a stale result is dropped. Toasts appear only between onResume and onPause.
 */
package com.norvelia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ContactAdapter;
import com.norvelia.bean.Contact;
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

public class SubContactFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ContactFragment";
	private ClientController controller;
	private List<Contact> list = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private PullToRefreshListview listView;
	private Button searchButton;
	private Button backButton;
	private View loadMoreView;
	private ProgressBar foot_progress;
	private TextView foot_more;
	/**
	 * Total row count from the last accepted reply; compared with start to pick the footer text
	 * and to decide whether scrolling to the footer fetches again.
	 */
	private int totalCount = 0;
	private int start=0;  //开始条目
	private boolean isRequesting=false; //是否正在加载
	/**
	 * Incremented by each getData call and read on the worker thread; a reply carries its number
	 * in arg2 and is not used once a newer call has started.
	 */
	private volatile int requestSeq=0;
	/**
	 * True between onResume and onPause; showToast stays silent otherwise.
	 */
	private boolean isResume=false;
	private boolean isRoot=true;
	/**
	 * Both are sent with each fetch; on the root level currentId is replaced with "0" whatever the
	 * intent held.
	 */
	private String currentId,type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		controller = ClientController.getController(getActivity());
		View view = inflater.inflate(R.layout.fragment_contact, container,false);
		View convertView;
		String title=getActivity().getIntent().getStringExtra("title");
		currentId=getActivity().getIntent().getStringExtra("id");
		// isRoot defaults to true when the intent has no such extra.
		isRoot=getActivity().getIntent().getBooleanExtra("isRoot", true);
		type=getActivity().getIntent().getStringExtra("type");
		if(!TextUtils.isEmpty(title)){
			((TextView)view.findViewById(R.id.title)).setText(title);	
		}
		searchButton=(Button)view.findViewById(R.id.search_button);
		backButton=(Button)view.findViewById(R.id.back_button);
		listView=(PullToRefreshListview)view.findViewById(R.id.listView);
		convertView = inflater.inflate(R.layout.listview_footer, null);
		loadMoreView= convertView;
		// The footer is not clickable; its text and spinner are set by the handler, the scroll
		// listener and the refresh listener.
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) convertView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) convertView.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(convertView);
		adapter=new ContactAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		if(!isRoot){
			searchButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		}else{
			searchButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			currentId="0";
		}
		setListeners();
		// The first fetch starts as soon as the view exists; with no network it posts message 1000
		// instead.
		getData();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setListeners(){
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// the pull-to-refresh header occupies the first row
				int position=index-1;
				// The bounds check also skips taps on the footer, whose index is list.size()+1.
				// Type 1 rows open another contact level with the row's name, type and id, type 2
				// rows open the detail screen, and type 0 rows do nothing.
				if(position>=0&&position<list.size()){
					if(list.get(position).getType()==1){
						controller.goContactActivity(getActivity(), list.get(position).getNickName(),
								list.get(position).getType()+"", list.get(position).getId());
					}else if(list.get(position).getType()==0){
					}else if(list.get(position).getType()==2){
						controller.goContactDetailActivity(getActivity(),list.get(position));
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each scroll callback is passed on to the list itself before this listener's own
				// work.
				listView.onScrollStateChanged(view, scrollState);
				if(isRequesting){
					return;
				}
				boolean isEnd=false;
				// More pages remain only while the server's total_count exceeds the rows held.
				if(totalCount>start){
					try{
						// A fetch starts only when the footer is the last visible row; any
						// exception while locating the footer counts as not at the end.
						if(view.getPositionForView(loadMoreView)==view.getLastVisiblePosition()){
							isEnd=true;
						}
					}catch(Exception e){
						e.printStackTrace();
						isEnd=false;
					}
					if(isEnd){
						foot_more.setText(R.string.loading);
						foot_progress.setVisibility(View.VISIBLE);
						getData();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while a fetch is in flight. Otherwise the rows are cleared
				// before refetching, or with no network message 1000 is sent and the rows stay.
				if(!isRequesting){
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if(NetworkUtils.isNetworkConnected(getActivity())){
						list.clear();
						adapter.notifyDataSetChanged();
						// start resets before refetching so the cleared list refills from the start.
						start=0;
						getData();
					}else{
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);
	}
	
	private void getData(){
		if(NetworkUtils.isNetworkConnected(getActivity())){
			isRequesting=true;
			// seq is captured before the thread starts so the reply can be matched against
			// requestSeq later. The timeout is armed on the same handler, and any message it
			// dispatches cancels it.
			final int seq=++requestSeq;
			myHandler.postDelayed(timeout, 30000L);
			new Thread(){
				public void run(){
					super.run();
					Message msg = new Message();
					// The message defaults to 1004, so a null reply ends as an error with no
					// toast, since obj stays null.
					msg.what = 1004;
					try {
						// The thread waits one second before requesting, so even a fast reply
						// takes over a second to show.
						Thread.sleep(1000);
						String text=HttpService.getContactList1(type,currentId);
						if(text!=null){
							Log.d(TAG, text);
							JSONObject obj=new JSONObject(text);
							// The reply needs an int total_count and a result array whose items
							// each hold id, type and name; a missing key throws and is reported as
							// 1002.
							int total=obj.getInt("total_count");
							List<Contact> rows=new ArrayList<Contact>();
							JSONArray resArray=obj.getJSONArray("result");
							for(int i=0;i<resArray.length();i++){
								JSONObject resObj=resArray.getJSONObject(i);
								Contact data=new Contact();
								data.setId(resObj.getString("id"));
								data.setType(resObj.getInt("type"));
								data.setNickName(resObj.getString("name"));
								rows.add(data);
							}
							msg.obj=rows;
							msg.arg1=total;
							msg.arg2=seq;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj=e;
						msg.what = 1002;
					}
					// After a timeout has cleared isRequesting, or a newer request has started, a
					// late result is not posted.
					if(isRequesting&&seq==requestSeq){
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		}else{
			myHandler.sendEmptyMessage(1000);
		}
	}
	
	private final Handler myHandler = new Handler() {
		// Overriding dispatchMessage means this also runs for posted runnables. super runs the
		// timeout callback or the empty handleMessage. Every dispatch then removes the pending
		// timeout, so any reply, error or no-network message cancels it.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			myHandler.removeCallbacks(timeout);
			// Once the fragment is no longer added, the message is dropped and isRequesting keeps
			// its value.
			if(isAdded()){
				switch (msg.what) {
				case 1003: //刷新成功
					// An older request's reply still refreshes the views, but its rows are not
					// added. For example, total_count 40 with 40 rows on an empty list sets start
					// to 40 and the footer shows all loaded. total_count 50 with the same 40 rows
					// leaves totalCount above start, so the footer shows loading.
					if(msg.arg2==requestSeq){
						totalCount=msg.arg1;
						list.addAll((List<Contact>)msg.obj);
						// The server sends every row in one reply, so start moves to the rows held.
						start=list.size();
					}
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					if(totalCount>start){
						foot_progress.setVisibility(View.VISIBLE);
						foot_more.setText(R.string.loading);
					}else{
						foot_progress.setVisibility(View.GONE);
						foot_more.setText(R.string.all_loaded);
					}
					break;
				// Thrown exceptions, such as a network or JSON error: the exception's message is
				// appended to the connection-error toast.
				case 1002: //刷新出严重异常
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.contection_excption)+ ((Exception)msg.obj).getMessage());
					break;
				case 1004: // 刷新出错
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					if(msg.obj!=null){
						showToast((String)msg.obj);
					}
					break;
				// Sent by the timeout runnable; the toast shows only while the request is still
				// marked in flight.
				case 1001:// 请求超时
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					if(isRequesting){
						showToast(getString(R.string.connection_timeout));
					}
					break;
				case 1000: // 当前是非网络状态
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					// Without a network the footer is made visible again with the retry text.
					loadMoreView.setVisibility(View.VISIBLE);
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.no_connection));
					break;
				default:
					break;
				}
				// The flag is cleared only while the fragment is added, and not by the timeout's own
				// runnable, so case 1001 still sees a request in flight.
				if(msg.getCallback()==null){
					isRequesting=false;
				}
			}
		}
	};
	/**
	 * The worker thread is not stopped. Once the 1001 message clears isRequesting, the thread's
	 * late result is not posted.
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	private void showToast(String message) {
		if (isResume) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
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

	@Override
	public void onClick(View v) {
		// Search opens the controller's search screen, and back finishes the hosting activity. The
		// two layout ids open contact selection with a new empty selection list; they differ in
		// the first flag, the third argument ("0" or "1") and the title.
		switch (v.getId()) {
		case R.id.search_button:
			controller.goSearchActivity(getActivity());
			break;
		case R.id.back_button:
			getActivity().finish();
			break;
		case R.id.more_button:
			getActivity().openOptionsMenu();
			break;
		case R.id.ll_layout01:
			ArrayList<Contact> selects = new ArrayList<Contact>();
			controller.gotoContactSub(getActivity(), false, false, "0",
					getString(R.string.all_contact), "", "",selects);
			break;
		case R.id.ll_layout02:
			ArrayList<Contact> selects1 = new ArrayList<Contact>();
			controller.gotoContactSub(getActivity(), true, false, "1",
					getString(R.string.department_contact), "", "",selects1);
			break;
		default:
			break;
		}
	}

	
}
