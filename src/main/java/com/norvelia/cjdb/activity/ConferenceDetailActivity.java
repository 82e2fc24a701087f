/*
 * Shows the details of one meeting. onCreate reads SENDID and Meeting_GUID from the launching
 * intent, and getData fetches the detail JSON on a worker thread. The worker reports back to
 * myHandler with a code from 1000 to 1004, and myHandler either fills the views through dataToView
 * or turns the loading label into a tap-to-reload prompt. Saving a memo and submitting a receipt
 * follow the same pattern through defalutHandler, adding a progress dialog and a 20-second timeout
 * instead of 30. Both paths share isRequesting: it is set before a request starts, cleared by
 * whichever handler processes a message, and checked by the worker before posting, so a result
 * that arrives after a handled timeout is dropped.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Attachment;
import com.norvelia.bean.MeetingTopic;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 会议详情activity
 */
public class ConferenceDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag used for the raw detail response and for each attachment opened.
	 */
	protected static final String TAG = "ConferenceDetailActivity";
	
	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	private Button backButton;
	private TextView text001;
	private TextView text002;
	private TextView text003;
	private TextView text008;
	private TextView text013;
	private TextView text014;
	private TextView text015;
	
	private TextView topics_title;
	private TextView title001;
	private TextView title002;
	private TextView title003;
	private TextView title008;
	private TextView title013;
	private TextView title014;
	private TextView title015;
	private LinearLayout layout002;
	private LinearLayout layout003;
	private LinearLayout layout008;
	private LinearLayout layout013;
	private LinearLayout layout014;
	private LinearLayout layout015;
	
	private Button more_button;
	private Button hide_button;
	
	private NoScrollListView listView;
	private LinearLayout layout001;

	private EditText etMemoContent;
	
	private EditText memo_editText;
	
	private Button memo_button;
	
	private TopicAdapter topicAdapter;
	
	/**
	 * Built by the worker in getData from the response's files array, then read by TopicAdapter
	 * and MyOnItemClickListener; it stays null until the first parse reaches the list creation.
	 */
	private List<MeetingTopic> meetingTopics;
	
	
	private TextView table_title;
	
	/** 是否正在请求数据 */
	private boolean isRequesting = false;
	
	private ClientController controller;

	private String meetingName;
	
	private String meetingBegindate;
	
	/** 地点 */
	private String meetingPlace;

	/** 请示领导 */
	private String meetingLeaders;
	
	/** 备注 */
	private String meetingRemark;

	private String meetingGuid;
	
	/** 参会人员 */
	private String meetingAttendees;

	/** 列席人 */
	private String meetingLiexinames;

	/** 会议内容 */
	private String meetingContent;
	
	private String meetingHuizhi;

	/** 会务组 */
	private String meetingUndertakedept;

	/** 联系人 */
	private String meetingContact;

	/** 联系电话 */
	private String meetingContactPhone;
	
	/** 截止时间 */
	private String meetingfeedbackTime;
	
	/** 会前通知 */
	private String meetingNotice;
	
	/** 结束时间 */
	private String meetingEnddate;

	private String meetingSort;
	
	private Button right_button;
	
	/** 数据加载超时处理 */
	private final Runnable timeout = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			// The timeout posts a 1001 message instead of acting directly, so it goes through the
			// same dispatch path, with the same UI reset and flag clearing, as a real result.
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};
	
	/** 处理数据加载结果 */
	private final Handler myHandler = new Handler () {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			// Runnables queued with postDelayed, such as timeout itself, arrive with a callback
			// that super.dispatchMessage has already run; returning here keeps them out of the
			// code switch below, while the plain 1001 message they send is handled on its own
			// pass.
			if(msg.getCallback() != null) {
				return;
			}
			
			// This also runs for the timeout's 1001, so at most one 1001 is handled per request.
			removeCallbacks(timeout);
			
			switch(msg.what){
			case 1000:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				
				// The timeout toast appears only while a request is still marked in flight.
				if(isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1002:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				// For 1002 the worker stores the caught exception in msg.obj, and its message text
				// is appended to the toast.
				toastInfo(getString(R.string.contection_excption) + ((Exception)msg.obj).getMessage());
				break;
			case 1003:
				loadingLayout.setVisibility(View.GONE);
				
				dataToView();
				contentLayout.setVisibility(View.VISIBLE);
				break;
			case 1004:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo((String)msg.obj);
				break;
				
			}
			// Clearing the flag after any code makes a worker that finishes later skip its send,
			// so a result arriving after the 30-second timeout never reaches the views.
			isRequesting = false;
		}
	};
	
	/** 是否回执 */
	private boolean isReceipt;

	private static final int MSG_SAVE_MEMO = 1;
	private static final int MSG_SAVE_RECEIPT = 2;
	private ProgressDialog dialog;
	private String topicName;
	private String topicGUID;
	private String topicIndexnumber;
	private String topicTabIndex;
	
	/** true为修改备忘录，false为保存备忘录 */
	private boolean isMemoSave;
	
	private String memoGUID;
	private String memoContent;
	private String SENDID;
	private String MEETING_GUID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference_detail);
		// Registers with the app-wide activity list; both exit paths, the back button and the back
		// key, call removeActivity before finish.
		OAApp.getInstance().addActivity(this);
		controller = ClientController.getController(getApplicationContext());
		
		// 获得传过来的参数
		SENDID = getIntent().getStringExtra("SENDID");
		initView();
		setListener();
		getData();
	}

	private void initView() {
		Intent intent = getIntent();
		// The meeting name comes from the intent, not from the detail response.
		meetingName = intent.getStringExtra("meetingName");
		MEETING_GUID = intent.getStringExtra("Meeting_GUID");
		backButton = (Button) findViewById(R.id.back_button);
		right_button = (Button) findViewById(R.id.right_button);

		text001 = (TextView) findViewById(R.id.text001);
		text002 = (TextView) findViewById(R.id.text002);
		text003 = (TextView) findViewById(R.id.text003);
		text008 = (TextView) findViewById(R.id.text008);
		text013 = (TextView) findViewById(R.id.text013);
		text014 = (TextView) findViewById(R.id.text014);
		text015 = (TextView) findViewById(R.id.text015);
		
		title002 = (TextView) findViewById(R.id.title002);
		title003 = (TextView) findViewById(R.id.title003);
		title008 = (TextView) findViewById(R.id.title008);
		title013 = (TextView) findViewById(R.id.title013);
		title014 = (TextView) findViewById(R.id.title014);
		title015 = (TextView) findViewById(R.id.title015);

		layout003 = (LinearLayout) findViewById(R.id.layout003);
		layout008 = (LinearLayout) findViewById(R.id.layout008);
		layout013 = (LinearLayout) findViewById(R.id.layout013);
		layout014 = (LinearLayout) findViewById(R.id.layout014);
		layout015 = (LinearLayout) findViewById(R.id.layout015);
		
		table_title = (TextView) findViewById(R.id.table_title);
		topics_title = (TextView) findViewById(R.id.topics_title);
		memo_editText = (EditText) findViewById(R.id.memo_editText);
		memo_button = (Button) findViewById(R.id.memo_button);
		
		right_button = (Button) findViewById(R.id.right_button);
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.progressBar);
		
		// Content stays hidden, but keeps its layout space, until a 1003 result makes it visible.
		contentLayout.setVisibility(View.INVISIBLE);
		
		more_button = (Button) findViewById(R.id.more_button);
		hide_button = (Button) findViewById(R.id.hide_button);
		
		listView = (NoScrollListView) findViewById(R.id.listView001);
		// Uses the same view id as memo_editText, so both fields point at one view.
		etMemoContent = (EditText) findViewById(R.id.memo_editText);
	}

	private void setListener() {
		backButton.setOnClickListener(this);
		memo_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
		loadingTextView.setOnClickListener(this);
		hide_button.setOnClickListener(this);
		more_button.setOnClickListener(this);
		MyOnItemClickListener listener=new MyOnItemClickListener();
		listView.setOnItemClickListener(listener);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
			OAApp.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.more_button:
			more_button.setVisibility(View.GONE);
			// Reveals rows 013 to 015 and swaps the more button for the hide button; the
			// hide_button case reverses exactly these four changes.
			layout013.setVisibility(View.VISIBLE);
			layout014.setVisibility(View.VISIBLE);
			layout015.setVisibility(View.VISIBLE);
			hide_button.setVisibility(View.VISIBLE);
			break;
		case R.id.right_button:
			// isReceipt becomes true after a successful receipt submission or a RESULT_OK from
			// either attendance screen, and from then on this button only shows a repeat-receipt
			// toast.
			if(!isReceipt) {
				whetherAttend();
			} else {
				toastInfo(getString(R.string.receipt_repeat));
			}
			break;
		case R.id.hide_button:
			hide_button.setVisibility(View.GONE);
			layout013.setVisibility(View.GONE);
			layout014.setVisibility(View.GONE);
			layout015.setVisibility(View.GONE);
			more_button.setVisibility(View.VISIBLE);
			break;
		case R.id.memo_button:
			String content = memo_editText.getText().toString().trim();
			// Two-step toggle: while the field is disabled, the first tap enables it and relabels
			// the button as save; while enabled, non-blank text is sent to saveMemo and blank text
			// is cleared with a prompt. A successful save disables the field again.
			if(memo_editText.isEnabled()) {
				if(!TextUtils.isEmpty(content.trim())) {
					saveMemo(content);
				} else {
					memo_editText.setText("");
					toastInfo(getString(R.string.please_write_meno));
				}
			} else {
				memo_editText.setEnabled(true);
				memo_button.setText(getString(R.string.save_memo));
			}
			
			break;
		// The loading label doubles as a retry control after any failure code has set it to the
		// reload text.
		case R.id.textView:
			loadingTextView.setText(R.string.loading);
			loadingProgressBar.setVisibility(View.VISIBLE);
			getData();
			break;
		
		}
	}
	
	private void setAdapter() {
		// The adapter is created once and reused, so reloads keep the same instance.
		if(topicAdapter == null) {
			topicAdapter = new TopicAdapter();
		}
		listView.setAdapter(topicAdapter);
	}

	private void getData() {
		// With no network, no timeout is scheduled and code 1000 is delivered at once.
		if(NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// 30 * 1000 = 30000 ms; if no result has been handled by then, the timeout delivers
			// 1001.
			myHandler.postDelayed(timeout, 30 * 1000);
			
			new Thread(){
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						// Waits one second before issuing the request.
						Thread.sleep(1000);
						getSharedPreferences("config", MODE_PRIVATE).getString("userGUID", "");
						String result = HttpService.getConferenceDetail(SENDID);
						// A null response becomes code 1004 with the loading-failure text; any
						// exception from the request or the top-level JSON parse becomes 1002
						// below.
						if(result != null) {
							LogUtils.log(TAG, "result："+result);
							JSONObject obj = new JSONObject(result);
							
							// These fields are written on the worker thread and are read by
							// dataToView only after the 1003 message reaches the UI thread.
							meetingPlace = JsonUtils.getJSONString(obj,"meetingPlace");
							meetingRemark = JsonUtils.getJSONString(obj,"remark");
							meetingBegindate = JsonUtils.getJSONString(obj,"meetingTime");
							meetingContent = JsonUtils.getJSONString(obj,"meetingContent");
							meetingContact = JsonUtils.getJSONString(obj,"contact");
							meetingContactPhone = JsonUtils.getJSONString(obj,"contactPhone");
							meetingfeedbackTime = JsonUtils.getJSONString(obj,"feedbackTime");

							// 解析附件
							try {
								// Any exception while reading files is swallowed, so the detail
								// still shows with whatever topics were added before the failure,
								// or with an empty list.
								JSONArray topicListJsonArray = JsonUtils.getJsonArray(obj, "files");
								meetingTopics = new ArrayList<MeetingTopic>();
								MeetingTopic topic = null;
									for (int i = 0; i < topicListJsonArray.length(); i++) {
										topic = new MeetingTopic();
										JSONObject topicJsonObject = topicListJsonArray
												.getJSONObject(i);
										
										String id = JsonUtils.getJSONString(topicJsonObject, "id");
										String fileName = JsonUtils.getJSONString(topicJsonObject, "fileName");
										String size = JsonUtils.getJSONString(topicJsonObject, "size");
										String creater = JsonUtils.getJSONString(topicJsonObject, "creater");
										String createTime = JsonUtils.getJSONString(topicJsonObject, "createTime");
										
										topic.setTopicGuid(id);
										topic.setTopicName(fileName);
										// The file size is stored in the index-number slot and
										// read back as the attachment's number in onItemClick.
										topic.setIndexNumber(size);
										topic.setTopicCreater(creater);
										topic.setTopicCreateTime(createTime);
									meetingTopics.add(topic);
								}
							} catch (Exception e) {
							}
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
					// Sends only while the flag is still set; after a handled timeout the result
					// is discarded.
					if(isRequesting ) {
						myHandler.sendMessage(msg);
					}
				};
			}.start();
			
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}
	
	/** 加载数据 */
	private void dataToView() {
		text001.setText(isEmpty(meetingName));
		text002.setText(isEmpty(meetingPlace));
		text003.setText(isEmpty(meetingBegindate));
		text008.setText(isEmpty(meetingContent));
		text013.setText(isEmpty(meetingRemark));
		text014.setText(isEmpty(meetingContact));
		text015.setText(isEmpty(meetingContactPhone));
		
		// The first successful load attaches the adapter; later reloads only notify it of the new
		// list.
		if(topicAdapter == null) {
			setAdapter();
		} else {
			topicAdapter.notifyDataSetChanged();
		}
		
		// The memo label depends on whether memoContent holds text, and the field shows that text
		// with null mapped to an empty string.
		if(TextUtils.isEmpty(memoContent)) {
			memo_button.setText(getString(R.string.write_memo));
		} else {
			memo_button.setText(getString(R.string.modify_memo));
		}
		memo_editText.setText(isEmpty(memoContent));
	}

	private String isEmpty(String str) {
		// Maps null, empty and the literal text "null" to ""; for example "null" gives "" while
		// "Room 3" is returned unchanged.
		return "null".trim().equals(str) || TextUtils.isEmpty(str) ? "" : str;
	}
	
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	private class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows while the list is still null, so the list view is empty before the
			// first load.
			return meetingTopics != null ? meetingTopics.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return meetingTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row is reused only if it is a LinearLayout; otherwise a new row is
			// inflated, and its holder is stored in the tag for later reuse.
			if(convertView == null || !(convertView instanceof LinearLayout)) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.listview_topic_item, null);
				holder.tvTopicName = (TextView) convertView.findViewById(R.id.textView01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MeetingTopic meetingTopic = meetingTopics.get(position);
			String topicNameItem = meetingTopic.getTopicName();
			meetingTopic.getTopicGuid();
			holder.tvTopicName.setText(topicNameItem);
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		private TextView tvTopicName;
	}

	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	// 重新onKeyDown事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key unregisters and finishes; the event is still
		// passed to super in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OAApp.getInstance().removeActivity(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 创建一个dialog，询问用户是否参会
	 * 
	 */
	private void whetherAttend() {
		// Both choices close the dialog and open a screen with request code 4 and isLeader false,
		// and onActivityResult handles the answer from either one.
		final Dialog dlog = new Dialog(this, R.style.MyDialogStyle);
		dlog.setContentView(R.layout.alterdialog);
		Button bt_ok = (Button) dlog.findViewById(R.id.bt_ok);
		Button bt_no = (Button) dlog.findViewById(R.id.bt_no);
		TextView tv_message = (TextView) dlog.findViewById(R.id.tv_join);
		((TextView) dlog.findViewById(R.id.title)).setText("参会");
		tv_message.setText("是否参会?");
		bt_ok.setText("准时到会");
		bt_no.setText("不参会");
		
		// 确认参会监听
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlog.dismiss();
				Intent intent = new Intent(ConferenceDetailActivity.this, ConferenceReceiptActivity.class);
				intent.putExtra("MEETING_GUID", MEETING_GUID);
				intent.putExtra("isLeader", false);
				startActivityForResult(intent, 4);
			}
		});

		// 不确认参会监听
		bt_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlog.dismiss();
				Intent intent = new Intent(ConferenceDetailActivity.this, ParticipantsNoActivity.class);
				intent.putExtra("MEETING_GUID", MEETING_GUID);
				intent.putExtra("isLeader", false);
				startActivityForResult(intent, 4);
			}
		});

		dlog.show();
	}
	
	/** 提交回执 */
	public void submitConferenceReceipt(final String actorStatus, final String substituteGuid, final String substituteName, final String substitutePost) {
		if(NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// 20 * 1000 = 20000 ms timeout, routed through defalutHandler rather than the detail
			// handler.
			defalutHandler.postDelayed(defalutTimeout, 20 * 1000);
			getDefalutProgressDialog(getString(R.string.submiting), false);
			
			new Thread(){
				public void run() {
					super.run();
					Message msg = new Message();
					// The message defaults to 1004 with the submit-failure text and is upgraded to
					// MSG_SAVE_RECEIPT only when the response's integer under that key equals 1; a
					// missing key makes getInt throw, which becomes 1002.
					msg.what = 1004;
					msg.obj = getString(R.string.submit_failure);
					try {
						Thread.sleep(1000);
						String result = HttpService.submitConferenceReceipt(MEETING_GUID,actorStatus, substituteGuid, substituteName, substitutePost);
						if(result != null ) {
							JSONObject object = new JSONObject(result);
							if(1 == object.getInt("resutl")) {
								msg.what = MSG_SAVE_RECEIPT;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if(isRequesting ) {
						defalutHandler.sendMessage(msg);
					}
				};
			}.start();
			
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}
	
	/** 保存备忘录 */
	private void saveMemo(final String content) {
		if(NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler.postDelayed(defalutTimeout, 20 * 1000);
			getDefalutProgressDialog(getString(R.string.saving), false);
			
			new Thread(){
				public void run() {
					super.run();
					Message msg = new Message();
					// Defaults to 1004 with the save-failure text; only a response string of
					// exactly "1" counts as success.
					msg.what = 1004;
					msg.obj = getString(R.string.save_failure);
					try {
						Thread.sleep(1000);
						String result = null;
						result = HttpService.submitConferenceMemo(MEETING_GUID, content);
						if(result != null && "1".equals(result)) {
							msg.what = MSG_SAVE_MEMO;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if(isRequesting ) {
						defalutHandler.sendMessage(msg);
					}
				};
			}.start();
			
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}
	
	/** 提交数据超时处理 */
	private final Runnable defalutTimeout = new Runnable() {
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			defalutHandler.sendMessage(msg);
		}
	};
	private final Handler defalutHandler = new Handler () {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if(msg.getCallback() != null) {
				return;
			}
			
			// The dialog is dismissed on every code, so success, failure and timeout all close it.
			removeCallbacks(defalutTimeout);
			
			if(null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
			
			switch(msg.what){
			case 1000:
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:
				if(isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1002:
				toastInfo(getString(R.string.contection_excption) + ((Exception)msg.obj).getMessage());
				break;
			case MSG_SAVE_RECEIPT:
				toastInfo(getString(R.string.submit_success));
				// Marks the receipt as sent so the right button will not open the attendance
				// dialog again.
				isReceipt = true;
				break;
			case 1004:
				toastInfo((String)msg.obj);
				break;
			case MSG_SAVE_MEMO:
				String memoStr;
				// isMemoSave selects an update-success or save-success message; in both cases the
				// field is then locked and the button offers to modify.
				if(isMemoSave) {
					memoStr = getString(R.string.memo_update_success);
				} else {
					memoStr = getString(R.string.save_success);
				}
				toastInfo(memoStr);
				memo_editText.setEnabled(false);
				memo_button.setText(getString(R.string.modify_memo));
			}
			isRequesting = false;
		}
	};
	
	/**
	 * 获取正在进度条
	 * @param message
	 */
	private void getDefalutProgressDialog(String message, boolean cancel) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		// Both callers pass false, so the dialog cannot be dismissed by the user; if it were
		// cancelable, onCancel would drop the timeout and clear the flag so the worker's late
		// result is discarded.
		dialog.setCancelable(cancel);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}
			
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 4:
			// Request code 4 matches both launches in whetherAttend. On RESULT_OK the receipt is
			// marked as done and RESULT_OK is passed on to this activity's own caller.
			if(resultCode == RESULT_OK) {
				isReceipt = true;
				setResult(RESULT_OK);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};



	/**
	 * 点击ListView子项后，查看其附件
	 *
	 */

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			//判断topicList是否为空，保证异步加载时，不出现indexOutOfRange异常
			if (meetingTopics != null && meetingTopics.size() > 0) {
				MeetingTopic meetingTopic = meetingTopics.get(position);
				String topicGuid = meetingTopic.getTopicGuid();
				String topicName = meetingTopic.getTopicName();
				String topicSize = meetingTopic.getIndexNumber();
				String createTime = meetingTopic.getTopicCreateTime();
				String creater = meetingTopic.getTopicCreater();

				// Copies the topic's id, name, size, creator and creation time into an Attachment
				// that is passed under the "attachment" key to the attachment screen.
				Attachment data = new Attachment();
				data.setFileGUID(topicGuid);
				data.setFileName(topicName);
				data.setNumber(topicSize);
				data.setCreateTime(createTime);
				data.setCreater(creater);

				Log.d(TAG, "附件：" + data);

				Intent intent = new Intent(ConferenceDetailActivity.this,
						NoticeAttachmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("attachment", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}
}
