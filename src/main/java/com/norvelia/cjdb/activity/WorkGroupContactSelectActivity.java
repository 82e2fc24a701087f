/*
 * Shows a pull-to-refresh list of contacts fetched over HTTP on a worker thread, lets the user
 * toggle people into a selection strip, and hands the selection back to the calling screen.
 * onCreate reads the intent extras, builds the views and adapters, then calls getData. getData
 * starts a thread and a 30-second timeout, and the thread reports back to myHandler with a message
 * code from 1000 to 1004, so the list is only changed on the main thread. Selection is held twice,
 * in selectList and in each row's selected flag, and the click handlers and onActivityResult keep
 * the two in step. Rows of type 1 open a deeper level of the same selection instead of being
 * toggled.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ContactSelectAdapter;
import com.norvelia.adapter.SelectAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.db.ContactDB;
import com.norvelia.db.RecectContact;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.LinearLayoutForListView;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGroupContactSelectActivity extends BaseNotifActivity implements View.OnClickListener {

    private PullToRefreshListview listView;
    private ClientController controller;
    private boolean isRoot;// 标记是否为最上一级
    private Button btnBack;

    /**
     * Shared with selectAdapter, so changes here appear in the strip once it is refreshed, and
     * returned to the caller under "selects" on every exit path.
     */
    private ArrayList<Contact> selectList;// 选中列表

    private String id;
    private String type;
    private LinearLayoutForListView selectListView;
    private SelectAdapter selectAdapter;
    private ProgressBar foot_progress;
    private TextView foot_more;
    private View loadMoreView;
    /**
     * Set by getData before the worker starts and cleared by myHandler. While true, refresh and
     * scroll-loading are ignored and a late worker result is dropped.
     */
    private boolean isRequesting = false;
    private Button btnCount;
    private String title;
    private TextView titleTv;
    /**
     * totalCount is the server's total_count and start is the number of rows held. Scrolling loads
     * more only while totalCount > start.
     */
    private int totalCount = 0;
    private int start = 0;
    private ContactSelectAdapter adapter;
    private ContactDB contDb;
    /**
     * Backing list of adapter. Only myHandler appends to it and only the refresh listener clears
     * it, both on the main thread.
     */
    private List<Contact> list = new ArrayList<Contact>();
    /**
     * Every message cancels the pending timeout, and every one but the timeout's own runnable clears
     * isRequesting, so a worker thread that finishes after a timeout finds isRequesting false and
     * does not post its result.
     */
    private final Handler myHandler = new Handler() {
        // Timeline after a stalled request: after 30 s the timeout runnable is dispatched, and
        // super sends message 1001. Because this message carries a callback, isRequesting stays
        // true, so 1001 still sees it and shows the timeout toast before clearing it.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            removeCallbacks(timeout);
            switch (msg.what) {
            // Only this case makes the footer visible again, showing the retry text.
            case 1000:// 无网络连接
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                loadMoreView.setVisibility(View.VISIBLE);
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                showToast(getString(R.string.no_connection));
                break;
            case 1001:// 超时
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                if (isRequesting) {
                    showToast(getString(R.string.connection_timeout));
                }
                break;
            case 1002:// 异常
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                // msg.obj is the exception caught by the worker in getData, so its message is
                // appended to the toast.
                showToast(getString(R.string.contection_excption) + ((Exception) msg.obj).getMessage());
                break;
            case 1003:// 数据获取完成
                // Flags are set from selectList before the rows are added, so people already
                // chosen, possibly on another level, show as selected.
                for (Contact temp : (List<Contact>) msg.obj) {
                    temp.setSelected(isSelect(temp));
                }
                list.addAll((List<Contact>) msg.obj);
                totalCount = msg.arg1;
                start = list.size();
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                // start counts the rows held, so totalCount <= start means nothing is left. For
                // example, with total_count 800 after the first page, start is 800 and the footer
                // shows "all loaded".
                if (totalCount <= start) {
                    foot_progress.setVisibility(View.GONE);
                    foot_more.setText(R.string.all_loaded);
                } else {
                    foot_progress.setVisibility(View.VISIBLE);
                    foot_more.setText(R.string.loading);
                }
                break;
            case 1004:// 服务器无有效结果
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                foot_progress.setVisibility(View.GONE);
                foot_more.setText(R.string.rerefresh);
                // A null server result reaches here with obj still null, so no toast is shown.
                if (msg.obj != null) {
                    showToast((String) msg.obj);
                }
                break;
            }
            if (msg.getCallback() == null) {
                isRequesting = false;
            }
        }
    };

    /**
     * Posted by getData with a 30000 ms delay and removed by every message myHandler dispatches.
     * When it fires, it only queues message 1001.
     */
    private final Runnable timeout = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1001;
            myHandler.sendMessage(msg);
        }
    };
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        OAApp.getInstance().addActivity(this);
        controller = ClientController.getController(this);
        contDb = new ContactDB(this);
        // isRoot defaults to true when the extra is absent. A missing type falls back to "1".
        isRoot = getIntent().getBooleanExtra("isRoot", true);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "1";// 默认工作组
        }
        title = getIntent().getStringExtra("title");
        // The caller's current selection, which becomes the list this screen edits and returns.
        selectList = (ArrayList<Contact>) getIntent().getSerializableExtra("selects");
        initViews();
        setAdapter();
        setListener();
        getData();
    }

    private void setAdapter() {
        adapter = new ContactSelectAdapter(this, list);
        listView.setAdapter(adapter);
        selectAdapter = new SelectAdapter(this, selectList);
        selectListView.setAdapter(selectAdapter);
    }

    /**
     * Matching is by id, not object identity, so a contact already present under the same id is
     * not added twice.
     */
    private void addToSelectList(Contact contact) {
        for (Contact temp : selectList) {
            if (temp.getId().equals(contact.getId())) {
                return;
            }
        }
        selectList.add(contact);
    }

    /**
     * The break right after remove ends the for-each before its iterator advances again, which
     * could otherwise throw ConcurrentModificationException.
     */
    private void removeFormSelectList(Contact contact) {
        for (Contact temp : selectList) {
            if (temp.getId().equals(contact.getId())) {
                selectList.remove(temp);
                break;
            }
        }
    }

    /**
     * Clears the flag on the first row in list with the same id. This keeps the main list in step
     * when a person is removed from the strip.
     */
    private void unselectFormList(Contact contact) {
        for (Contact temp : list) {
            if (temp.getId().equals(contact.getId())) {
                temp.setSelected(false);
                break;
            }
        }
    }

    private void setListener() {
        selectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a person in the strip deselects them. The matching row in list is
                // unticked by id, then the person is removed from selectList.
                Contact contact = selectList.get(position);
                unselectFormList(contact);
                selectList.remove(contact);
                adapter.notifyDataSetChanged();
                selectListView.setAdapter(selectAdapter);
                showCount();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 由于标题占用了一个位置，所以要减去1
                int pos = position - 1;
                // The range check discards the header and the footer. For example, with 5 rows the
                // footer is at position 6, so pos is 5 and is rejected.
                if (pos >= 0 && pos < list.size()) {
                    Contact contact = list.get(pos);
                    // A type-1 row is a group. The current selectList is passed into the deeper
                    // level rather than toggling the row.
                    if (contact.getType() == 1) {
                        // 由联系人下级界面进入，同时继续传递选中用户列表过去
                        controller.goContactSelectActivity(WorkGroupContactSelectActivity.this, contact.getNickName(),
                                contact.getId(), contact.getType() + "", selectList);
                    } else {
                        // Toggling the flag first decides whether the contact is added to or
                        // removed from selectList.
                        contact.setSelected(!contact.isSelected());
                        if (contact.isSelected()) {
                            // 选中，加入到选中列表
                            addToSelectList(contact);
                        } else {
                            // 不选中，从选中列表中移除
                            removeFormSelectList(contact);
                        }
                        adapter.notifyDataSetChanged();
                        selectListView.setAdapter(selectAdapter);
                        showCount();
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both scroll callbacks are forwarded to listView so the pull-to-refresh view
                // still receives scroll events.
                listView.onScrollStateChanged(view, scrollState);
                // A load starts only when no request is running, the server reports more rows than
                // are held, and the footer is the last visible position.
                if (!isRequesting && totalCount > start) {
                    boolean scrollEnd = false;
                    try {
                        if (view.getPositionForView(loadMoreView) == view.getLastVisiblePosition()) {
                            scrollEnd = true;
                        }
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is in flight does nothing, so two workers never append to
                // list at once.
                if (!isRequesting) {
                    foot_progress.setVisibility(View.GONE);
                    foot_more.setText("");
                    // A refresh drops all rows and resets start to 0.
                    if (NetworkUtils.isNetworkConnected(WorkGroupContactSelectActivity.this)) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        start = 0;
                        getData();
                    } else {
                        myHandler.sendEmptyMessage(1000);
                    }
                }
            }
        });
        listView.setItemsCanFocus(true);
        btnBack.setOnClickListener(this);
        btnCount.setOnClickListener(this);

    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        listView = (PullToRefreshListview) findViewById(R.id.partListView);

        btnCount = (Button) findViewById(R.id.button_count);
        btnBack = (Button) findViewById(R.id.back_button);
        titleTv = (TextView) findViewById(R.id.title);
        // The footer serves as both the loading indicator and the "all loaded"/retry label. It is
        // disabled so taps on it do nothing.
        loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);// 不可点击
        loadMoreView.setClickable(false);
        loadMoreView.setEnabled(false);
        foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
        listView.addFooterView(loadMoreView);// 设置列表底部视图

        selectListView = (LinearLayoutForListView) findViewById(R.id.lllv);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
    }

    /**
     * 显示选中的人数统计
     */
    public void showCount() {
        // For example, three people selected gives "确定(3)".
        btnCount.setText("确定(" + selectList.size() + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, only on the first press, returns RESULT_CANCELED with flag false and the current
        // selection, so the previous level can pick up edits made here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent it = new Intent();
            it.putExtra("flag", false);
            it.putExtra("selects", selectList);
            setResult(RESULT_CANCELED, it);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            Intent it = new Intent();
            it.putExtra("selects", selectList);
            setResult(RESULT_CANCELED, it);
            finish();
            break;
        case R.id.button_count:
            // Confirming needs at least one selected person. Otherwise only a toast is shown and
            // the screen stays open.
            if (selectList.size() == 0) {
                showToast(getString(R.string.unselect_contact));
            } else {
                it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selects", selectList);
                it.putExtra("flag", true);
                it.putExtras(bundle);
                // 保存最近联系人
                for (int i = 0; i < selectList.size(); i++) {
                    Contact temp = selectList.get(i);
                    new RecectContact(getApplicationContext()).set(temp);
                }
                setResult(RESULT_OK, it);
                finish();
            }
            break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Without a network connection, no thread or timeout is started and message 1000 is sent
        // at once.
        if (NetworkUtils.isNetworkConnected(this)) {
            isRequesting = true;
            // The timeout is posted before the thread starts, so a result arriving first can
            // cancel it in myHandler.
            myHandler.postDelayed(timeout, 30000);
            new Thread() {
                public void run() {
                    super.run();
                    Message msg = new Message();
                    // Starts as 1004 so a null result from HttpService is reported as "no valid
                    // result". Only a parsed response changes it to 1003.
                    msg.what = 1004;
                    try {
                        Thread.sleep(1000);
                        String result = HttpService.getWorkGroupContactList(type, id);
                        Log.e("result", String.valueOf(result));
                        if (result != null) {
                            Log.d("result", result);
                            JSONObject obj = new JSONObject(result);
                            List<Contact> rows = new ArrayList<Contact>();
                            // total_count sets how far scrolling may continue, while the rows come
                            // from the "result" array. Each row maps id, type, name and mobile
                            // onto a Contact.
                            msg.arg1 = JsonUtils.getJSONInt(obj, "total_count");
                            JSONArray resArray = JsonUtils.getJsonArray(obj, "result");
                            if (resArray.length() > 0) {
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject resObj = resArray.getJSONObject(i);
                                    Contact data = new Contact();
                                    data.setId(JsonUtils.getJSONString(resObj, "id"));
                                    data.setType(JsonUtils.getJSONInt(resObj, "type"));
                                    data.setNickName(JsonUtils.getJSONString(resObj, "name"));
                                    data.setTelephone(JsonUtils.getJSONString(resObj, "mobile"));
                                    rows.add(data);
                                }
                            }
                            // The handler appends the rows and moves start to the number of
                            // rows held.
                            msg.obj = rows;
                            msg.what = 1003;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.obj = e;
                        msg.what = 1002;
                    }
                    // Once the timeout has been handled, isRequesting is false and this result is
                    // discarded.
                    if (isRequesting) {
                        myHandler.sendMessage(msg);
                    }
                };
            }.start();
        } else {
            myHandler.sendEmptyMessage(1000);
        }
    }

    /**
     * Linear search by id over selectList, used to restore row flags after a load or a return from
     * a deeper level.
     */
    private boolean isSelect(Contact contact) {
        for (Contact temp : selectList) {
            if (temp.getId().equals(contact.getId())) {
                return true;
            }
        }
        return false;
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        switch (arg0) {
        // On RESULT_OK the deeper level's selection is passed straight up as this screen's result,
        // and this screen finishes too.
        case 4:
            if (arg1 == RESULT_OK) {
                ArrayList<Contact> tempList = (ArrayList<Contact>) arg2.getSerializableExtra("selects");
                Intent it = new Intent();
                it.putExtra("flag", true);
                it.putExtra("selects", tempList);
                setResult(RESULT_OK, it);
                finish();
            } else {
                // On any other result, the returned selection replaces selectList in place,
                // keeping the adapter's reference. Every row's flag is then recomputed from it.
                ArrayList<Contact> tempList = (ArrayList<Contact>) arg2.getSerializableExtra("selects");
                selectList.clear();
                selectList.addAll(tempList);
                selectListView.setAdapter(selectAdapter);
                for (Contact temp : list) {
                    if (isSelect(temp)) {
                        temp.setSelected(true);
                    } else {
                        temp.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
            break;

        default:
            break;
        }
        // Runs after this screen may already have called finish, so the base class still sees
        // every result.
        super.onActivityResult(arg0, arg1, arg2);
    }
}
