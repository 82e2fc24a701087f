/*
 * Shows a pull-to-refresh list of share posts loaded 20 at a time, and lets the user open or
 * delete a post. getData fetches and parses a page on a worker thread and sends a Message to
 * myHandler, which appends the rows, advances the start/end window and updates the footer.
 * Reaching the footer while scrolling loads the next page; pulling down or a matching broadcast
 * clears the list and starts again from the first page. doDelete follows the same
 * worker-and-Message pattern with defalutHandler and removes the row by index on success. The
 * isRequesting and isDeleting flags are shared between worker threads and the UI thread, and a
 * refresh cannot start while either is set.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The root view is built only once and kept in cacheView, so the list contents, paging window and
 * flags carry over when the fragment's view is recreated.
 */
public class SharePrivateFragment extends Fragment {
	private static final String TAG = "SharePublicFragment";
    private PullToRefreshListview listView;
    private ProgressDialog dialog;
    private ShareListAdapter adapter=null;
    private TextView foot_more;
    private ProgressBar foot_progress;
    private View loadMoreView;
    private ClientController controller;
    /**
     * Backing data shared with ShareListAdapter: page results are appended to it, refreshes clear
     * it, deletes remove rows by index, and click positions index into it.
     */
    private List<ShareItem> list=new ArrayList<ShareItem>();
    /**
     * Server-reported total from TOTAL_COUNT; further page loads stop once start reaches it.
     */
    private int totalCount=0;
    private final int ROW_COUNT=20;   //每页需要显示的记录数
    /**
     * After each successful page both bounds move by 20, so 0..19 becomes 20..39 and then 40..59;
     * only start is sent to the server.
     */
    private int start=0;    //每页开始记录数
    private int end=ROW_COUNT-1; //每页结束记录数
    /**
     * Guards page loading. While it or isDeleting is true, pull-to-refresh and refresh() do
     * nothing; while it is true, scroll loading does nothing too. Each handler clears its own flag
     * when a result, timeout or error arrives.
     */
    private boolean isRequesting=false;
    private boolean isDeleting=false;
    /** Identifies the latest page load; results from earlier loads are ignored. */
    private int requestId=0;
    /**
     * Set in onResume and cleared in onPause, so showToast stays silent while the fragment is not
     * in the foreground.
     */
    private boolean isResume=false;
    private View cacheView=null;
    /**
     * Every message, result or error, except one from a superseded load, cancels the pending 30 s
     * timeout and clears isRequesting; a posted Runnable such as timeout is only run. The UI is
     * touched only while the fragment is attached.
     */
    private final Handler myHandler = new Handler(){
    	 
        public  void dispatchMessage(Message msg){
            // This runs a posted Runnable when there is one; handleMessage is not overridden, so
            // plain messages are handled only by the code below.
            super.dispatchMessage(msg);
            if(msg.getCallback()!=null)
                return;
            // An arg2 of 0 marks a message that belongs to no particular load, such as the offline
            // 1000 or the timeout's 1001, so those always get through.
            if(msg.arg2!=0&&msg.arg2!=requestId)
                return;
            removeCallbacks(timeout);
            if(isAdded()) {
        	switch (msg.what){
            case 1000://网络无连接
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                loadMoreView.setVisibility(View.VISIBLE);
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                showToast(getString(R.string.no_connection));
                break;
            case 1001://网络连接超时
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                // The toast appears only while a load is still flagged; isRequesting is cleared
                // only after the switch, so this check can still see it.
                if(isRequesting)
                    showToast(getString(R.string.connection_timeout));
                break;
            case 1002://网络连接异常
            	adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                // obj holds the exception that the worker caught.
                showToast(getString(R.string.contection_excption)+((Exception)msg.obj).getMessage());
                break;
            case 1003:
                totalCount=msg.arg1;
                // obj is the page the worker parsed; it is appended to the existing rows and never
                // replaces them.
                list.addAll((List<ShareItem>)msg.obj);
                //更新下一页的记录范围
                start=end+1;
                end=end+20;
            	adapter.notifyDataSetChanged();
                listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
            	  
                if (totalCount>start) {
                	foot_progress.setVisibility(View.VISIBLE);
                    foot_more.setText(R.string.loading);
                }else {
                	foot_progress.setVisibility(View.GONE);
                    foot_more.setText(R.string.all_loaded);
                   
                }
                break;
            case 1004:// service exception
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                if(msg.obj != null)
                    showToast((String)msg.obj);
                break;
            default:
                break;
        }
            }
            // Cleared after the switch so that case 1001 can still tell whether a load was
            // pending.
            isRequesting=false;
    }
	};
    /**
     * Posted 30 s after a load starts. It does not stop the worker, but the 1001 it sends clears
     * isRequesting, so the worker's late result is then never sent.
     */
    private final Runnable timeout=new Runnable(){
         
        @Override
        public void run() {
            Message msg=new Message();
            msg.what=1001;
            myHandler.sendMessage(msg);
        }
    };
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;
		// On a later onCreateView the cached view is detached from its previous parent, because a
		// view can have only one parent. It is then reused without loading data again.
		if (cacheView != null) {
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if (parent != null) {
				parent.removeView(cacheView);
			}
			fragmentView = cacheView;
		}else{
		 controller=ClientController.getController(getActivity());
	        fragmentView = inflater.inflate(R.layout.fragment_share_public, container, false);
	        listView=(PullToRefreshListview)fragmentView.findViewById(R.id.listView);
	        loadMoreView=inflater.inflate(R.layout.listview_footer, null); 
	        // The footer cannot be clicked; the next page is requested only when the footer
	        // becomes the last visible row while scrolling.
	        loadMoreView.setClickable(false);
	        loadMoreView.setEnabled(false);
	        foot_more=(TextView) loadMoreView.findViewById(R.id.listview_foot_more);
	        foot_progress=(ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
	        listView.addFooterView(loadMoreView);
	        adapter=new ShareListAdapter(getActivity(), list);
	        listView.setAdapter(adapter);
	        setListeners();
	        // Starts the first page load as soon as the view is built.
	        getData();
	        cacheView=fragmentView;
		}
		return fragmentView;
	}

    private void setListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int idxx,
                    long id) {
            	// Positions are shifted down by one, so row 1 maps to list item 0. Row 0 and any
            	// row past the data, such as the footer, fall outside the range and are rejected.
            	final int postion=idxx-1;
            	if(postion<0||postion>=list.size())
            	    return false;
                    // This local list hides the field; it only holds the dialog's single option.
                    List<String> list = new ArrayList<String>();
                    list.add(getString(R.string.sharing_delete));
                    ListViewDialog dialog = new ListViewDialog(getActivity(), list);
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDelete(postion);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int idx,
                    long id) {
            	
            	int postion=idx-1;
                if(postion>=0&&postion<list.size()) {
                    controller.goCooperationPublicText(getActivity(),list.get(postion));
                }
            }
        });
        //为listview添加滑动事件，在滚动到最后，加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Passed on to the list view so that its own scroll handling still runs before any
                // of the early returns below.
                listView.onScrollStateChanged(view, scrollState);
            	if (isRequesting)
					return;
				if (totalCount<=start)
					return;  //如果顯示總數少於要求的，則說明已經數據全部加载完，不需要再次加载。
				boolean isEnd=false;
				// Any exception is only logged and leaves isEnd false, so no load starts.
				try {
					if (view.getPositionForView(loadMoreView)==view.getLastVisiblePosition()) {
						isEnd=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isEnd) {
					foot_more.setText(R.string.loading);
					foot_progress.setVisibility(View.VISIBLE);
					getData();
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
                // Ignored while a load or delete is running, so rows are not cleared under a
                // pending page result or under a pending delete by index.
                if(isRequesting||isDeleting)
                    return;
                foot_progress.setVisibility(View.GONE);
                foot_more.setText("");
                if(NetworkUtils.isNetworkConnected(getActivity())){
                    list.clear();
                    start=0;
                    // Resets the window to the first page, 0..19, before fetching. Without this,
                    // the next result would advance from the old bounds.
                    end=19;
                    getData();
                }else{
                    // While offline, message 1000 ends the pull animation, sets the footer to
                    // retry and shows a toast.
                    myHandler.sendEmptyMessage(1000);
                }
            }
        });
        listView.setItemsCanFocus(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume=false;
    }

    private void showToast(String str){
        if(isResume)
            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }
    /**
     * Updates the comment label of the first item whose createTime equals the given value. A count
     * of 0 restores the 评论 label that the parser uses for zero; any other count is shown as text,
     * so 3 becomes "3".
     */
    public void changecurrentcomment(String createTime,int count){
    	for (int i = 0 ; i < list.size(); i++){
    		if (list.get(i).getCreateTime().equals(createTime)){
    			if (count == 0){
    				list.get(i).setComment("评论");
    			}else{
    				list.get(i).setComment(count+"");
    			}
    			// Setting i to the size ends the loop after the first match.
    			i = list.size();
    		}
    	}
    	// The adapter is notified even when no item matched.
    	adapter.notifyDataSetChanged();
    }
    /**
     * Starts a load of one page from start when online; offline it sends 1000 and leaves
     * isRequesting unchanged.
     */
    private void getData(){
         
        if(NetworkUtils.isNetworkConnected(getActivity())){
            isRequesting=true;
            // Each load gets a fresh id that travels in arg2. from is taken now because start may
            // change before the worker runs.
            final int id=++requestId;
            final int from=start;
            myHandler.postDelayed(timeout, 30000);
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    Message msg=new Message();
                    // The message defaults to 1004 with the cannot-connect text and is sent as it
                    // is when the response is null.
                    msg.what=1004;//service exception
                    msg.obj=getString(R.string.cannot_connection_server);
                    msg.arg2=id;
                    final List<ShareItem> items=new ArrayList<ShareItem>();
                    try
                    {
                        Thread.sleep(1000);
                        String jsonString=HttpService.getAttention(from, 20);
                        
                        if(jsonString!=null)
                        {
                            JSONObject  jsonObject = new JSONObject(jsonString);
                            // TOTAL_COUNT and RESULT are required: getInt and getJSONArray throw
                            // when either is missing, and the whole page then becomes a 1002.
                            msg.arg1=jsonObject.getInt("TOTAL_COUNT");
                            JSONArray resArray=jsonObject.getJSONArray("RESULT");
                            for(int i=0;i<resArray.length();i++){
                                JSONObject resObj=resArray.getJSONObject(i);
                                ShareItem data=new ShareItem();
                                JsonUtils.getJSONString(resObj, "icon");
                                JSONObject posterObj= JsonUtils.getJSONObject(resObj, "poster");
                                data.setName(JsonUtils.getJSONString(posterObj, "nickName"));
                                data.setcId(JsonUtils.getJSONString(posterObj, "id"));
                                data.setId(JsonUtils.getJSONString(resObj, "id"));
                                data.setCreateTime(JsonUtils.getJSONString(resObj, "postDate"));
                                data.setPublic_text(JsonUtils.getJSONString(resObj,"content"));
                                //转发内容
                                JSONObject sourceJO = JsonUtils.getJSONObject(resObj, "source");
                                if(sourceJO!=null)
                                {
                                    data.setTranspond_text(JsonUtils.getJSONString(sourceJO, "content"));
                                    JSONObject tPoster = JsonUtils.getJSONObject(sourceJO, "poster");
                                    data.setTranspond_name(JsonUtils.getJSONString(tPoster, "nickName"));
                                    JSONArray attachmentsArray=sourceJO.getJSONArray("attachments");
                                    for (int j=0;j<attachmentsArray.length();j++) {
                                        JSONObject tempObj=attachmentsArray.getJSONObject(j);
                                        Attachment_share ff=new Attachment_share();
                                        ff.setName(tempObj.getString("name"));
                                        ff.setId(tempObj.getString("id"));
                                        ff.setSize(tempObj.getInt("size"));
                                        ff.setFileName(tempObj.getString("name"));
                                        ff.setFileId(tempObj.getString("id"));
                                        ff.setFileSize(tempObj.getInt("size"));
                                        data.getAttachments().add(ff);
                                    }
                                }
                                // Counts are compared as strings: "0" is replaced by the label 转发
                                // or 评论, and any other value such as "12" is shown as it is.
                                if (!resObj.getString("forwardCount").equals("0")){
                                	data.setTranspond(resObj.getString("forwardCount"));
                                }else{
                                	data.setTranspond("转发");
                                }
                                if (!resObj.getString("commentCount").equals("0")){
                                	data.setComment(resObj.getString("commentCount"));
                                }else{
                                	data.setComment("评论");
                                }
                                data.setFavor(JsonUtils.getJSONBoolean(resObj, "favor", false));
                              //附件信息-自己
                                JSONArray array=resObj.getJSONArray("attachments");
                                for (int j=0;j<array.length();j++) {
                                    JSONObject tempObj=array.getJSONObject(j);
                                    Attachment_share ff=new Attachment_share();
                                    ff.setName(tempObj.getString("name"));
                                    ff.setId(tempObj.getString("id"));
                                    ff.setSize(tempObj.getInt("size"));
                                    ff.setFileName(tempObj.getString("name"));
                                    ff.setFileId(tempObj.getString("id"));
                                    ff.setFileSize(tempObj.getInt("size"));
                                    data.getAttachments().add(ff);
                                }
                                items.add(data);
                            }
                            msg.obj=items;
                            msg.what=1003;//数据加载成功
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        msg.obj=e;
                        msg.what=1002;//网络连接异常
                    }
                    // Sent only while the load is still flagged; a result that arrives after the
                    // timeout cleared the flag is dropped here.
                    if(isRequesting)
                        myHandler.sendMessage(msg);
                }
            }.start();
        }else{
            myHandler.sendEmptyMessage(1000);
        }
    }

	/**
	 * Does the same reset as pull-to-refresh but shows the footer spinner. It does nothing when
	 * offline or while a load or delete is running.
	 */
	private void refresh() {
		if (!isRequesting && !isDeleting) {
			if (NetworkUtils.isNetworkConnected(getActivity())) {
				list.clear();
				adapter.notifyDataSetChanged();
				foot_progress.setVisibility(View.VISIBLE);
				foot_more.setText(R.string.loading);
				start = 0;
				end = 19;
				getData();
			}
		}
	}
    /**
     * The receiver is registered on the host activity here and unregistered in onDestroy, so the
     * two calls must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
        filter.addAction("action.refresh");
        filter.addAction("action.forward.refresh");
		getActivity().registerReceiver(receiver, filter);
    }

	@Override
    public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent that has both the extra 1 and the forward action calls refresh twice. When
			// online, the second call returns at once because the first one set isRequesting.
			int type = intent.getIntExtra("refresh.event", -1);
			if (type == 1) {
				refresh();
			}
			String action=intent.getAction();
			if ("action.forward.refresh".equals(action)) {
				refresh();
			}
		}
	};

    
    //--------------------------刪除----------
    private void getDefaultProgressDialog(String msg, boolean flag)
    {
        // Replaces the dialog field. Cancelling the dialog only dismisses it and removes
        // defalutTimeout; isDeleting stays set, so the worker's result still reaches
        // defalutHandler.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(msg);
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog1)
            {
                defalutHandler.removeCallbacks(defalutTimeout);
            }
        });
        dialog.show();
    }
    /**
     * Returns whether a dialog was open, and clears the field so that a second call does nothing.
     */
    private boolean dismissProgressDialog()
    {
        boolean bool = false;
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
            bool = true;
        }
        return bool;
    }
     
    private Runnable defalutTimeout;
     
    private Handler defalutHandler;

    {
        defalutTimeout = new Runnable()
        {
            public void run()
            {
                // Reports 1001, which closes the dialog and shows the timeout toast.
                defalutHandler.obtainMessage(1001).sendToTarget();
            }
        };
        // Created in an instance initializer, so this Handler is bound to the looper of the thread
        // that constructs the fragment.
        defalutHandler = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                // Every delete result closes the progress dialog and clears isDeleting before
                // its case runs.
                dismissProgressDialog();
                removeCallbacks(defalutTimeout);
                isDeleting=false;
                switch (msg.what)
                {
                case 1000:
                    showToast(getString(R.string.no_connection));
                    break;
                case 1001:
                    showToast(getString(R.string.connection_timeout));
                    break;
                case 1002:
                    showToast(getString(R.string.delete_dynamic_failure));
                    break;
                case 1003:
                    showToast(getString(R.string.delete_dynamic_success));
                    // arg1 is an int, so remove takes it as a position: the index captured when
                    // the delete was chosen.
                    list.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    break;
                case 1004:// service exception
                	// obj holds the server's MSG_INFO when MSG_CODE is not 1, or the
                	// cannot-connect text when the response was null.
                	showToast((String)msg.obj);
                    break;
                default:
                    break;
                }
            } 
        }; 
    }
    /**
     * Deletes the item at postion on a worker thread and reports the result to defalutHandler.
     * When offline it sends 1000 straight away; no dialog was opened, so dismissProgressDialog has
     * nothing to close.
     */
    private void doDelete(final int postion){
        if(NetworkUtils.isNetworkConnected(getActivity())){
            getDefaultProgressDialog(getString(R.string.loging), true);
            isDeleting=true;
            new Thread(){
                @Override
                public void run() {
                    Message msg=new Message();
                    msg.what=1004;
                    msg.obj=getString(R.string.cannot_connection_server);
                    try
                    {
                        // The id is read from the shared list on the worker thread.
                        String jsonString= HttpService.deleteShare(list.get(postion).getId());
                        if(jsonString !=null ){
                            JSONObject json=new JSONObject(jsonString);
                            JSONObject resObj=json.getJSONObject("RESULT");
                            int MSG_CODE= JsonUtils.getJSONInt(resObj, "MSG_CODE");
                            String MSG_INFO=JsonUtils.getJSONString(resObj, "MSG_INFO");
                            // Only MSG_CODE 1 counts as success. Any other code keeps the 1004 so
                            // that the server's MSG_INFO is shown.
                            if(MSG_CODE==1){
                                msg.what=1003;
                                msg.arg1=postion;
                            }
                            msg.obj=MSG_INFO;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        msg.obj=e;
                        msg.what=1002;
                    }
                    // Sent only while the delete is still flagged; if isDeleting has been cleared
                    // meanwhile, the result is dropped.
                    if(isDeleting)
                        defalutHandler.sendMessage(msg);
                }
            }.start();
        }else{
            defalutHandler.sendEmptyMessage(1000);
        }
    }
}
