/*
 * Lets the user pick contacts and hands the selection back to the caller, opening a nested
 * selection for entries of type 1 and toggling the others. getData fetches rows on a worker thread
 * from one of two HttpService calls and parses the JSON into Contact objects. It then posts a
 * coded message to myHandler, which appends rows, updates the footer and clears isRequesting. The
 * chosen contacts live in selectList, matched by id, shown in a strip through selectAdapter and
 * mirrored as flags on the rows in list. Nested selections return through onActivityResult, and
 * the selection leaves through setResult with a "selects" extra and, on most paths, a "flag"
 * extra.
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

public class ContactSelectActivity extends BaseNotifActivity implements
		View.OnClickListener {

	/**
	 * Contacts chosen so far, taken from the "selects" extra; selectAdapter displays this same
	 * list object, so it is changed in place rather than replaced.
	 */
	private ArrayList<Contact> selectList;
	private Button btnCount;
	private Button btnBack;
	private PullToRefreshListview listView;
	private LinearLayoutForListView selectListView;
	ContactSelectAdapter adapter;
	private SelectAdapter selectAdapter;
	/**
	 * Read from the launching intent: type falls back to "1", a non-empty action picks the
	 * special-contacts request instead of the type/id one, and a non-empty title replaces the
	 * header text.
	 */
	private String id, title, type, action;
	private TextView titleTv;

	private ClientController controller;
	private boolean isRoot;
	private View loadMoreView;
	private FrameLayout frameLayout;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private ContactDB contDb;
	/**
	 * Set when getData starts a request and cleared after any coded message. While it is set,
	 * load-more and pull-to-refresh do nothing, and a worker whose request has already ended, for
	 * example by the timeout, drops its reply.
	 */
	private boolean isRequesting = false;
	/**
	 * total_count from the last successful reply; load-more runs only while it exceeds start.
	 */
	private int totalCount = 0;
	/**
	 * The number of rows held. The server sends every row in one reply, so each successful
	 * response moves start to it.
	 */
	private int start = 0;

	/**
	 * Rows shown by adapter; replies are appended to it and pull-to-refresh empties it.
	 */
	private List<Contact> list = new ArrayList<Contact>();
	/**
	 * Created on the activity's thread, so all UI updates happen here. Codes: 1000 no network,
	 * 1001 timeout, 1002 exception in obj, 1003 rows in obj with the total in arg1, 1004 null
	 * reply.
	 */
	private final Handler myHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// A posted runnable only queues its own coded message, so it ends nothing here.
			if (msg.getCallback() != null)
				return;
			// Any coded message ends the current request, so the pending 30 s timeout is cancelled
			// first and isRequesting is cleared after the switch.
			removeCallbacks(timeout);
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
				if (isRequesting)
					showToast(getString(R.string.connection_timeout));
				break;
			case 1002:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				// obj is the exception caught by the worker thread.
				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003:
				@SuppressWarnings("unchecked")
				List<Contact> fetched = (List<Contact>) msg.obj;
				// Rows already in selectList come back marked, so a reload keeps their check
				// state.
				for (Contact c : fetched) {
					c.setSelected(isSelect(c));
				}
				list.addAll(fetched);
				totalCount = msg.arg1;
				start = list.size();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				// Everything is loaded once total_count no longer exceeds the rows held. A total
				// of 350 after the first page gives start 350, so the footer shows all loaded.
				if(totalCount <= start){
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
				// The worker sends 1004 with no obj when the reply is null, so that case shows no
				// toast.
				if (msg.obj != null)
					showToast(((String) msg.obj));
				break;
			}
			isRequesting = false;
		}
	};
	
	/**
	 * Posted by getData to run 30 s later; it only queues 1001, which the handler reports as a
	 * timeout while the request is still open.
	 */
	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
		OAApp.getInstance().addActivity(this);
		controller = ClientController.getController(this);
		contDb = new ContactDB(this);
		isRoot = getIntent().getBooleanExtra("isRoot", true);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		if (type == null)
			type = 1 + "";
		title = getIntent().getStringExtra("title");
		action = getIntent().getStringExtra("action");

		selectList = (ArrayList<Contact>) getIntent().getSerializableExtra(
				"selects");
		// Views must exist before adapters are attached, and selectAdapter before the listeners
		// use it; the first load starts last.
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
	 * Ignores a contact whose id is already selected, so repeated taps never add it twice.
	 */
	private void addToSelectList(Contact contact){
		for(Contact temp : selectList){
			if(temp.getId().equals(contact.getId())){
				return;
			}
		}
		selectList.add(contact);
	}
	
	/**
	 * Removes only the first entry with the same id; the break matters because stepping the loop
	 * on after a removal could throw ConcurrentModificationException.
	 */
	private void removeFormSelectList(Contact contact){
		for(Contact temp: selectList){
			if(temp.getId().equals(contact.getId())){
				selectList.remove(temp);
				break;
			}
		}
	}
	
	/**
	 * Clears the flag on the row with the same id, so the main list drops its check when a contact
	 * is removed from the strip.
	 */
	private void unselectFormList(Contact contact){
		for(Contact temp : list){
			if(temp.getId().equals(contact.getId())){
				temp.setSelected(false);
				break;
			}
		}
	}
	
	private void setListener() {
		selectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a strip entry deselects it: the row flag is cleared, the entry removed,
				// and both views and the count refreshed. The strip is rebuilt by setting its
				// adapter again.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one for the row ahead of the contacts, and the bounds
				// check drops taps on that row and on the load-more footer: with 5 contacts only
				// positions 1 to 5 reach list.
				int pos = position - 1;
				if (pos >= 0 && pos < list.size()) {
					Contact contact = list.get(pos);
					// Type 1 opens a nested selection for this entry with its name, id, type and
					// the current selection, and what comes back is handled in onActivityResult.
					// Other types flip their selection.
					if (contact.getType() == 1) {
						controller.goContactSelectActivity(
								ContactSelectActivity.this,
								contact.getNickName(), contact.getId(),
								contact.getType() + "", selectList);
					} else {
						contact.setSelected(contact.isSelected() ? false : true);
						if(contact.isSelected()){
							addToSelectList(contact);
						} else {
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
				listView.onScrollStateChanged(view, scrollState);
				// More rows are fetched only when idle, when total_count exceeds the rows held,
				// and when the footer is the last visible row, that is when the list has been
				// scrolled to its end.
				if (!isRequesting && totalCount > start) {
					boolean scrollEnd = false;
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
				// Ignored while a request runs. Online, rows are cleared and start reset to 0 so
				// the reply rebuilds the list; offline only message 1000 is sent.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(ContactSelectActivity.this)) {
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

	private void initViews() {
		listView = (PullToRefreshListview) findViewById(R.id.partListView);
		btnCount = (Button) findViewById(R.id.button_count);
		btnBack = (Button) findViewById(R.id.back_button);
		titleTv = (TextView) findViewById(R.id.title);
		// The footer is inflated without a parent and made non-clickable, so it serves only as a
		// status line and as the end-of-list marker.
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);

		selectListView = (LinearLayoutForListView) findViewById(R.id.lllv);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
	}

	public void showCount() {
		// For example, 3 selected contacts give the label followed by "(3)".
		btnCount.setText("确定" + "(" + selectList.size() + ")");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result 0 with flag false and the current selection, so a parent selection
		// screen can adopt changes made here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent it = new Intent();
			it.putExtra("flag", false);
			it.putExtra("selects", selectList);
			setResult(0, it);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header back button returns the selection with result 0 but no flag extra.
		case R.id.back_button:
			Intent it = new Intent();
			it.putExtra("selects", selectList);
			setResult(0, it);
			finish();
			break;
		case R.id.button_count:
			// Confirming needs at least one contact. Each one is then passed to RecectContact and
			// to the controller's selection (DoDetailActivity's request 4 reads it there) before
			// the result is returned as RESULT_OK with flag true.
			if (selectList.size() == 0) {
				showToast(getString(R.string.unselect_contact));
				return;
			}
			Intent it2 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selects", selectList);
			it2.putExtra("flag", true);
			it2.putExtras(bundle);
			for (int i = 0; i < selectList.size(); i++) {
				Contact temp = selectList.get(i);
				new RecectContact(getApplicationContext()).set(temp);
				controller.getClientContext().addSelectContact(temp);
			}
			setResult(RESULT_OK, it2);

			finish();
			break;

		}

	}


	private void getData() {
		// Offline, no request or timeout is started and isRequesting is left as it is; message
		// 1000 reports the lack of a connection.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30000);
			new Thread() {

				@Override
				public void run() {
					super.run();
					// msg starts as 1004, so a null reply ends up there; success turns it into
					// 1003, and any exception, including a JSON parse error, turns it into 1002.
					Message msg = new Message();
					msg.what = 1004;
					try {
						Thread.sleep(1000);
						// A non-null, non-empty action selects getSpecialContacts; otherwise the
						// list is requested by type and id.
						String result = !"".equals(action) && action != null ? HttpService.getSpecialContacts(action)
								: HttpService.getContactList1("" + type, id);
						Log.e("result", String.valueOf(result));
						if (result != null) {
							Log.d("result", result);
							JSONObject obj = new JSONObject(result);
							int total = JsonUtils.getJSONInt(obj, "total_count");
							JSONArray resArray = JsonUtils.getJsonArray(obj, "result");
							List<Contact> fetched = new ArrayList<Contact>();
							if (resArray.length() > 0) {
								for (int i = 0; i < resArray.length(); i++) {
									// The id, type, name and mobile fields of each entry fill a
									// Contact; an empty result array yields an empty list together
									// with the reply's total.
									JSONObject resObj = resArray.getJSONObject(i);
									Contact data = new Contact();
									data.setId(JsonUtils.getJSONString(resObj,
											"id"));
									data.setType(JsonUtils.getJSONInt(resObj,
											"type"));
									data.setNickName(JsonUtils.getJSONString(resObj,
											"name"));
									data.setTelephone(JsonUtils.getJSONString(resObj,
											"mobile"));

									fetched.add(data);

								}
							}
							msg.obj = fetched;
							msg.arg1 = total;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// A reply that arrives after the timeout has cleared isRequesting is dropped.
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Matching is by id, so a different Contact object still counts as selected when its id is in
	 * selectList.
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

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Request code 4 carries a nested selection's result.
		switch (arg0) {
		case 4:
			// When the nested screen was confirmed, its selection and flag true are passed
			// straight up and this screen closes too, so a confirm deep in the nesting closes each
			// parent selection screen in turn.
			if (arg1 == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> tempList = (ArrayList<Contact>) arg2
						.getSerializableExtra("selects");
				Intent it = new Intent();
				it.putExtra("flag", true);
				it.putExtra("selects", tempList);
				setResult(RESULT_OK, it);
				finish();
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> tempList = (ArrayList<Contact>) arg2
						.getSerializableExtra("selects");
				// Any other result adopts the child's selection. Clearing and then calling addAll
				// keeps the list object that selectAdapter holds, and the row flags, the strip and
				// the count are then resynced.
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
		super.onActivityResult(arg0, arg1, arg2);
	}
}
