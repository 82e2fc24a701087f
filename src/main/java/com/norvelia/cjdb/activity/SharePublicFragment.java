/*
 * Shows a pull-to-refresh, paged list of public share items fetched from a server, and lets the
 * user open an item or delete one by long press. getData runs HttpService.getPublicList on a
 * worker thread, parses one page into templist and sends a result code to myHandler, which merges
 * templist into the adapter's list on code 1003 and updates the footer. The start/end window and
 * the server's totalCount decide whether scrolling to the footer loads another page. Deletes
 * follow a parallel path through doDelete and defalutHandler, guarded by isDeleting, and
 * registered broadcasts restart the list from its first page.
 */
package com.norvelia.cjdb.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ShareListAdapter;
import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.ListViewDialog;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePublicFragment extends Fragment{
	private static final String TAG = "SharePublicFragment";
	private PullToRefreshListview listView;

	private View loadMoreView;

	private TextView foot_more;

	private ProgressBar foot_progress;

	/**
	 * list is the adapter's backing data; templist collects one page on the worker thread until
	 * code 1003 merges it.
	 */
	private List<ShareItem> list = new ArrayList<ShareItem>();

	private List<ShareItem> templist = new ArrayList<ShareItem>();

	private ShareListAdapter adapter;

	/**
	 * Server-reported TOTAL_COUNT; more pages are requested only while totalCount > start.
	 */
	private int totalCount = 0;
	
	private final int ROW_COUNT = 20;
	/**
	 * start and end form an inclusive window of ROW_COUNT rows, e.g. 0..19 then 20..39; only start
	 * is sent, and end serves to compute the next start.
	 */
	private int start = 0;
	private int end = 19;
	
	/**
	 * Set before a fetch thread starts and cleared by myHandler after each outcome; the worker
	 * drops its result if the flag is already false.
	 */
	private boolean isRequesting = false;
	
	private boolean isDeleting = false;
	
	/**
	 * Toasts appear only between onResume and onPause.
	 */
	private boolean isResume = false;
	
	/**
	 * Reusing the inflated layout keeps the loaded list and avoids a second fetch when the view is
	 * re-created.
	 */
	private View cacheView = null;
	
	private ProgressDialog dialog;
	
	private ClientController controller;
	
	/**
	 * Handles fetch outcomes on the handler's thread: 1000 no network, 1001 timeout, 1002
	 * exception, 1003 page parsed, 1004 server unreachable.
	 */
	private final Handler myHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// A posted runnable only enqueues its own message and is not an outcome itself.
			if (msg.getCallback() != null) return;
			// A real outcome cancels the pending 30-second timeout so it cannot deliver a second
			// outcome later.
			removeCallbacks(timeout);
			// When detached, the UI is left alone but the flag is still cleared so a later fetch
			// can start.
			if (!SharePublicFragment.this.isAdded()) {
				isRequesting = false;
				return;
			}
			switch (msg.what) {
				case 1000:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					loadMoreView.setVisibility(View.VISIBLE);
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.no_connection));
					break;
				case 1001:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					// The timeout only toasts while a request is pending; clearing the flag below
					// then makes the worker discard its late reply.
					if (isRequesting) {
						showToast(getString(R.string.connection_timeout));
					}
					break;
				case 1002:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					showToast(getString(R.string.contection_excption) + ((Exception)msg.obj).getMessage());
					break;
				case 1003:
					// templist is emptied after merging so the next page starts empty.
					list.addAll(templist);
					templist.clear();
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					adapter.notifyDataSetChanged();	
					// start already points past the loaded rows: with totalCount 35, after one
					// page start is 20 and the footer shows loading; after two, start is 40 and it
					// shows all loaded.
					if (totalCount <= start) {
						foot_progress.setVisibility(View.GONE);
						foot_more.setText(R.string.all_loaded);
					} else {
						foot_progress.setVisibility(View.VISIBLE);
						foot_more.setText(R.string.loading);
					}
					break;	
				case 1004:
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();			
					foot_progress.setVisibility(View.GONE);
					foot_more.setText(R.string.rerefresh);
					if ((String) msg.obj != null) {
						showToast((String) msg.obj);
					}
					break;
			}
			isRequesting = false;
			
		}
		
	};
	
	private final Runnable timeout = new Runnable() {
		public void run() {
			// The timeout goes through the same handler, so it is treated like any other outcome.
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}  
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned.
		if (cacheView != null) {
            ViewParent parent = cacheView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(cacheView);
            }
            return cacheView;
        }
		controller = ClientController.getController(getActivity());
		View view = inflater.inflate(R.layout.fragment_share_public, container, false);
		listView = (PullToRefreshListview) view.findViewById(R.id.listView);
		loadMoreView = inflater.inflate(R.layout.listview_footer, null);
		// The footer ignores taps; paging is triggered by scrolling it into view.
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		adapter = new ShareListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		setListeners();
		getData();
		cacheView = view;
		return view;
	}

	private void setListeners() {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, final int position, long id) {
				// The adapter position is shifted by one to index list; position 0 and the footer
				// fall outside list and are rejected.
				final int postion = position - 1;
				if (postion < 0 || postion >= SharePublicFragment.this.list.size()) {
					return false;
				}
				// This local list shadows the field and only holds the single dialog choice.
				List<String> list = new ArrayList<String>();
				list.add(getString(R.string.sharing_delete));
				ListViewDialog dialog = new ListViewDialog(getActivity(), list);
				dialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index captured at the long press is what the delete removes.
						doDelete(postion);
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press.
				return true;
			}

			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				final int postion = position - 1;
				if (postion >= 0 && postion < list.size()) {
					controller.goCooperationPublicText(getActivity(),list.get(postion));
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded so the pull-to-refresh view can track its own state.
				listView.onScrollStateChanged(view, scrollState);
				// A new page loads only when neither a fetch nor a delete is running and the
				// server has rows beyond start.
				if (!isRequesting && !isDeleting && totalCount > start) {
					boolean scrollEnd = false;
					try {
						// The footer being the last visible position means the list is scrolled to
						// its end; any exception counts as not at the end.
						if (view.getPositionForView(loadMoreView) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						e.printStackTrace();
						scrollEnd = false;
					}
					if (scrollEnd) { // footer reached, load the next page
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
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isRequesting && !isDeleting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(getActivity())) {
						// Clears the list and resets the window to rows 0..19; without network,
						// code 1000 reports it and completes the refresh header.
						list.clear();
						adapter.notifyDataSetChanged();
						start = 0;
						end = 19;
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
		listView.setItemsCanFocus(true);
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
	
	private void showToast(String message) {
		if (isResume) {
			Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inserts at the top without touching start or end, so the next page request keeps its window.
	 */
	public void addShareItem(ShareItem shareitem){
		list.add(0, shareitem);
		adapter.notifyDataSetChanged();
	}
	
	//更改评论
	public void changecurrentcomment(String createtime,int commentcount){
		// Matches by createTime string and stops at the first hit by setting i to list.size(); a
		// zero count shows the placeholder label, as the parser does.
		for(int i=0;i<list.size();i++){
			if(list.get(i).getCreateTime().equals(createtime)){
				if(commentcount==0){
					this.list.get(i).setComment("评论");
				}else{
					this.list.get(i).setComment(commentcount+"");
				}

				i = list.size();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The timeout is posted before the thread starts; the worker's message defaults to 1004,
	 * becomes 1003 after a full parse and 1002 on any exception, and a null response keeps 1004.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			isRequesting = true;
			templist.clear();
			myHandler.postDelayed(timeout, 30*1000);
			new Thread() {
				@Override
				public void run() {
					super.run();					
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						String result = HttpService.getPublicList(start,ROW_COUNT);
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							// totalCount and templist are written here on the worker thread and
							// read by myHandler after the message arrives.
							totalCount = obj.getInt("TOTAL_COUNT");
							JSONArray resArray = obj.getJSONArray("RESULT");
							for(int i=0; i<resArray.length(); i++){
								JSONObject resObj = resArray.getJSONObject(i);
								ShareItem data = new ShareItem();
								JsonUtils.getJSONString(resObj, "icon");
								JSONObject posterObj = JsonUtils.getJSONObject(resObj, "poster");
								data.setName(JsonUtils.getJSONString(posterObj, "nickName"));
								data.setcId(JsonUtils.getJSONString(posterObj, "oid"));
								data.setId(JsonUtils.getJSONString(resObj, "id"));
								data.setCreateTime(JsonUtils.getJSONString(resObj, "postDate"));
								data.setPublic_text(JsonUtils.getJSONString(resObj, "content"));
								JSONObject sourceObj = JsonUtils.getJSONObject(resObj, "source");
								JSONArray attachmentsArray;
								// A forwarded item carries a source object whose text, poster and
								// attachments are copied; its attachments go into the same list as
								// the item's own.
								if(sourceObj!=null){
									data.setTranspond_text(JsonUtils.getJSONString(sourceObj, "content"));
									JSONObject tPosterObj = JsonUtils.getJSONObject(sourceObj, "poster");
									data.setTranspond_name(JsonUtils.getJSONString(tPosterObj, "nickName"));
									  attachmentsArray = sourceObj.getJSONArray("attachments");
									for (int j = 0; j < attachmentsArray.length(); j++) {

										JSONObject tempObj = attachmentsArray.getJSONObject(j);
										Attachment_share Attachment_share = new Attachment_share();
										Attachment_share.setName(tempObj.getString("name"));
										Attachment_share.setId(tempObj.getString("id"));
										Attachment_share.setSize(tempObj.getInt("size"));


										Attachment_share.setFileName(tempObj.getString("name"));
										Attachment_share.setFileId(tempObj.getString("id"));
										Attachment_share.setFileSize(tempObj.getInt("size"));
										data.getAttachments().add(Attachment_share);
									}
								}
								// Counts are compared as strings; "0" is replaced by a placeholder
								// label.
								if(!resObj.getString("forwardCount").equals("0")){
									data.setTranspond(resObj.getString("forwardCount"));
								}else{
									data.setTranspond("转发");
								}

								if(!resObj.getString("commentCount").equals("0")){
									data.setComment(resObj.getString("commentCount"));
								}else{
									data.setComment("评论");
								}
								data.setFavor(JsonUtils.getJSONBoolean(resObj, "favor", false));
								// getJSONArray throws when the key is absent, sending 1002 for the
								// whole page; items already in templist are not shown and are
								// cleared by the next fetch.
								attachmentsArray = resObj.getJSONArray("attachments");
								for(int j=0; j<attachmentsArray.length(); j++){

									JSONObject tempObj = attachmentsArray.getJSONObject(j);
									Attachment_share Attachment_share = new Attachment_share();
									Attachment_share.setName(tempObj.getString("name"));
									Attachment_share.setId(tempObj.getString("id"));
									Attachment_share.setSize(tempObj.getInt("size"));


									Attachment_share.setFileName(tempObj.getString("name"));
									Attachment_share.setFileId(tempObj.getString("id"));
									Attachment_share.setFileSize(tempObj.getInt("size"));
									data.getAttachments().add(Attachment_share);
								}
								templist.add(data);
							}
							// Advances the window only after the whole page parsed, e.g. 0..19
							// becomes 20..39.
							start = end + 1;
							end = end + ROW_COUNT;
							
							msg.what = 1003;
						}
					}  catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// If the timeout was already handled, isRequesting is false and this result is
					// discarded.
					if (isRequesting) myHandler.sendMessage(msg);
				}				
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}	
	
	/**
	 * Used by broadcasts; unlike pull to refresh it shows the footer loading and does nothing
	 * without network.
	 */
	private void refresh() {
		if (isRequesting || isDeleting) {
			return;
		}
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			this.list.clear();
			this.adapter.notifyDataSetChanged();
			foot_progress.setVisibility(View.VISIBLE);
			foot_more.setText(R.string.loading);
			start = 0;
			end = 19;
			getData();
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refresh");
		filter.addAction("action.forward.refresh");
		filter.addAction("action.comment.refresh");
		// Registered here with the activity and unregistered in onDestroy, so the receiver lives
		// as long as the fragment.
		getActivity().registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			// action.refresh reloads only when refresh.event is 1, while the other two actions
			// always reload; if both match, the second refresh returns at once because
			// isRequesting is set.
			int event = intent.getIntExtra("refresh.event", -1);
			if (event == 1) {
				refresh();
			}
			if("action.forward.refresh".equals(intent.getAction())) {
				refresh();
			}
			if("action.comment.refresh".equals(intent.getAction())){
				refresh();
			}
		}
	};

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		Log.e(TAG, "destroy");
		super.onDestroy();
	}
	
	private Runnable defalutTimeout = new Runnable() {
		public void run() {
			defalutHandler.obtainMessage(1001).sendToTarget();
		}
	};
	
	/**
	 * Handles delete outcomes with the same codes as the list fetch; 1003 removes the row at
	 * msg.arg1.
	 */
	private Handler defalutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every delete outcome dismisses the progress dialog and clears isDeleting.
			dismissProgressDialog();
			isDeleting = false;
			removeCallbacks(defalutTimeout);
			switch (msg.what) {
				case 1000:
					showToast(getString(R.string.no_connection));
					break;
				case 1001:					
					showToast(getString(R.string.connection_timeout));					
					break;
				case 1002:
					showToast(getString(R.string.contection_excption) + ((Exception)msg.obj).getMessage());
					showToast(getString(R.string.delete_dynamic_failure));
					break;
				case 1003:
					showToast(getString(R.string.delete_dynamic_success));
					// arg1 carries the index chosen at the long press, removed by position.
					list.remove(msg.arg1);
					adapter.notifyDataSetChanged();
					break;	
				case 1004:	
					showToast((String) msg.obj);
					break;
			}
		}
	};
	
	/**
	 * The dialog can be cancelled by the back key but not by an outside touch; cancelling removes
	 * the delete timeout while isDeleting stays set until the worker reports.
	 */
	private void getDefaultProgressDialog(String msg,boolean cancelable) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false); 
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);				
			}
		});
		dialog.show();
	}
	
	/**
	 * Returns whether a dialog was showing; nulling the field makes later calls do nothing.
	 */
	private boolean dismissProgressDialog(){
		if(this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
			return true;
		}
		return false;
	}
	
	private void doDelete(final int postion){
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			getDefaultProgressDialog(getString(R.string.deleteing),true);
			// Deleting has its own flag; a delete blocks paging and pull to refresh until it
			// finishes.
			isDeleting = true;
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						// The item id is read from list on the worker thread, using the index from
						// the long press.
						String result = HttpService.deleteShare(list.get(postion).getId());
						if (result != null) {
							JSONObject resObj = new JSONObject(result).getJSONObject("RESULT");
							int MSG_CODE = JsonUtils.getJSONInt(resObj, "MSG_CODE");
							String MSG_INFO = JsonUtils.getJSONString(resObj, "MSG_INFO");
							// MSG_CODE 1 turns the message into 1003 with the index; any other
							// code stays 1004 and toasts MSG_INFO.
							if (MSG_CODE == 1) {
								msg.what = 1003;
								msg.arg1 = postion;
							} 
							msg.obj = MSG_INFO;
						}
					}  catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// The result is delivered only while isDeleting is still set.
					if (isDeleting) defalutHandler.sendMessage(msg);
				}				
			}.start();
		} else {
			// Without network the handler toasts no connection; there is no dialog to dismiss, and
			// isDeleting is cleared anyway.
			defalutHandler.sendEmptyMessage(1000);
		}
	}
}
