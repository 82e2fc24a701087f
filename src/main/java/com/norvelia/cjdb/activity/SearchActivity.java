/*
 * Searches contacts by keyword and shows the matches in a list that opens a contact's detail
 * screen when tapped. The search button starts a worker thread that calls the HTTP service, parses
 * the JSON into Contact objects and posts the outcome to a main-thread handler. That handler
 * switches the list and the loading footer between the searching, empty, error and result states.
 * A 30-second timeout runnable, the isRequesting flag and an incrementing request id work together
 * so that only the latest, still-wanted request updates the screen. Clearing the text box abandons
 * any search in flight.
 */
package com.norvelia.cjdb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ContactAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseNotifActivity implements View.OnClickListener{
	private Button backBtn;
	private ListView listView;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	private Button searchBtn;
	private EditText searchEdt;
	private Button cancelBtn;
	
	private List<Contact> list = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private ClientController controller;
	/**
	 * Copied from the TOTAL_COUNT field of each successful response.
	 */
	private int totalCount = 0;
	/**
	 * Rows per page; start and end move forward by this step after each successful search.
	 */
	private final int ROW_COUNT = 1000;
	private int start = 0;
	private int end = ROW_COUNT - 1;
	private boolean isRequesting = false;
	/**
	 * Increased once per request; a worker only posts its result if its own id is still the
	 * newest, so an older search cannot overwrite a newer one.
	 */
	private volatile int requestId = 0;
	private final Handler myHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Any message cancels the pending timeout and, at the end, any but the timeout's own
			// runnable clears isRequesting. This is what lets the search button start a new request.
			super.dispatchMessage(msg);
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1000:
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				showToast(getString(R.string.no_connection));
				break;
			case 1001:
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				if (isRequesting) {
					showToast(getString(R.string.connection_timeout));
				}
				break;
			case 1002:
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				showToast(getString(R.string.contection_excption)+((Exception)msg.obj).getMessage());
				break;
			case 1003:
				// The list is refilled in place because the adapter holds this same list instance;
				// notifyDataSetChanged then redraws it.
				list.clear();
				list.addAll((List<Contact>) msg.obj);
				adapter.notifyDataSetChanged();
				// An empty result keeps the loading footer visible, showing the no-data text with
				// the progress bar hidden.
				if (list.size()==0) {
					listView.setVisibility(View.GONE);
					loadingTextView.setText(getString(R.string.search_no_data));
					loadingProgressBar.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				break;
			case 1004:
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				if (msg.obj!=null)
					showToast((String)msg.obj);
				break;

			default:
				break;
			}
			if (msg.getCallback() == null)
				isRequesting = false;
		}
		
	};
	/**
	 * Runs 30 seconds after a search starts unless a reply has removed it first, and turns the
	 * wait into a 1001 timeout message.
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
		setContentView(R.layout.activity_search);
		controller = ClientController.getController(this);
		initViews();
		setAdapter();
		setListeners();
	}
	
	private void initViews(){
		backBtn = (Button) findViewById(R.id.back_button);
		listView = (ListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.listview_foot_more);
		loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.listview_foot_progress);
		searchBtn = (Button) findViewById(R.id.button_search);
		searchEdt = (EditText) findViewById(R.id.search_edit);
		cancelBtn = (Button)findViewById(R.id.cancel_button);
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void setListeners(){
		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		searchEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String word = s.toString();
				if (TextUtils.isEmpty(word)) {
					searchBtn.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					// Emptying the field drops the pending timeout and clears the flag, so a
					// search still running will not post its result.
					myHandler.removeCallbacks(timeout);
					isRequesting = false;
				} else {
					cancelBtn.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against positions outside the current results, for example a click that
				// arrives after the list was refilled.
				if (position >= 0 && position < list.size()) {
					controller.goContactDetailActivity(SearchActivity.this, list.get(position));
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		case R.id.button_search:
			// Only one search runs at a time; the handler clears isRequesting once a reply or
			// timeout has been processed.
			if (!isRequesting) {
				String word = searchEdt.getText().toString().trim();
				if (!TextUtils.isEmpty(word)) {
					listView.setVisibility(View.GONE);
					loadingTextView.setText(getString(R.string.searching));
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					getData(word);
				}
			}
			break;
		case R.id.cancel_button:
			searchEdt.setText("");
			break;
		}
	}
	
	private void setAdapter() {
		adapter = new ContactAdapter(this,list);
		listView.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getData(final String word){
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// Captured here so the worker can later compare it with the newest requestId.
			final int id = ++requestId;
			myHandler.postDelayed(timeout, 30000);
			new Thread(){
				public void run() {
					super.run();
					Message msg = new Message();
					// Stays a 1004 "cannot connect" message when the service returns null.
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						String result = HttpService.searchContact(word);
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							totalCount = obj.getInt("TOTAL_COUNT");
							JSONArray resArray = obj.getJSONArray("RESULT");
							final List<Contact> resList = new ArrayList<Contact>();
							
							for (int i = 0; i < resArray.length(); i++) {
								JSONObject resObj = resArray.getJSONObject(i);
								Contact contact = new Contact();
								// Each result is tagged with type 2 and keeps only its id and
								// nickName.
								contact.setType(2);
								contact.setId(JsonUtils.getJSONString(resObj, "id"));
								contact.setNickName(JsonUtils.getJSONString(resObj, "nickName"));
								resList.add(contact);
							}
							// After the first success with the initial values, start becomes 1000
							// and end 1999; the next success gives 2000 and 3999.
							start = end + 1;
							end += ROW_COUNT;
							msg.obj = resList;
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Both checks run on the worker thread, so a cleared field, a timeout or a
					// newer search silently discards this result.
					if (isRequesting && id == requestId) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// With no network, 1000 is sent at once, and no timeout or thread is started.
			myHandler.sendEmptyMessage(1000);
		}
	}
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
}
