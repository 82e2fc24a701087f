/*
 * Shows one contact's details. The contact passed in the launching intent is shown by nickname at
 * once, then refreshed from the server on a background thread and displayed once the reply
 * arrives. getData starts the request and a 20-second timeout. The worker thread and the timeout
 * both report through myHandler on the main thread, which updates the loading footer or reveals
 * the details and clears isRequesting. The icons hand the contact's numbers and address to the
 * dialer, SMS and mail apps, and the send button opens a chat session for the contact.
 */
package com.norvelia.cjdb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Contact;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.R;
import com.norvelia.db.ContactDB;
import com.norvelia.db.RecectContact;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDetailActivity extends BaseNotifActivity implements
		View.OnClickListener {

	private View contentLayout, loadingLayout;

	private Button sendMessageBtn, backBtn;

	private ImageView smsIv, telephoneIv, mobileIv, mailboxIv;

	private TextView loadingTextView, titleTv, nameTv, departmentTv,
			telephoneTv, mobilePhoneTv, mailboxTv;

	private ProgressBar loadingProgressBar;

	private ContactDB contDb;

	/**
	 * Passed in as the "contact" extra. getData overwrites its fields with the server reply, so
	 * dataToView and the click handlers use the refreshed values once a reply has arrived.
	 */
	private Contact contact;

	/**
	 * True from the start of a network request until myHandler handles a plain message. It blocks
	 * duplicate retries and lets a late worker result be dropped after a timeout.
	 */
	private boolean isRequesting = false;

	/**
	 * The logged-in account from the "config" preferences, empty if none is stored; it becomes the
	 * session owner when a chat is opened.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		// getExtras() must be non-null and carry a Contact under "contact", or onCreate throws
		// here.
		contact = (Contact) getIntent().getExtras().getSerializable("contact");
		account = getSharedPreferences(
				"config",
				Context.MODE_PRIVATE).getString("account", "");
		contDb = new ContactDB(this);
		initViews();
		setListener();
		getData();

	}

	private void initViews() {
		contentLayout = findViewById(R.id.scrollView);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout
				.findViewById(R.id.listview_foot_more);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.listview_foot_progress);
		// The details stay hidden until message 1003 reveals them.
		contentLayout.setVisibility(View.GONE);
		sendMessageBtn = (Button) findViewById(R.id.send_message_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		departmentTv = (TextView) findViewById(R.id.department_tv);
		telephoneTv = (TextView) findViewById(R.id.telephone_tv);
		mobilePhoneTv = (TextView) findViewById(R.id.mobile_tv);
		mailboxTv = (TextView) findViewById(R.id.mailbox_tv);
		smsIv = (ImageView) findViewById(R.id.sms_iv);
		telephoneIv = (ImageView) findViewById(R.id.telephone_iv);
		mobileIv = (ImageView) findViewById(R.id.mobile_iv);
		mailboxIv = (ImageView) findViewById(R.id.mailbox_iv);
		titleTv.setText(contact.getNickName());
	}

	private void setListener() {
		// The footer text doubles as the retry button after any failure.
		loadingTextView.setOnClickListener(this);
		sendMessageBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		smsIv.setOnClickListener(this);
		telephoneIv.setOnClickListener(this);
		mobileIv.setOnClickListener(this);
		mailboxIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.telephone_iv:
			call(contact.getTelephone());
			break;
		case R.id.mobile_iv:
			call(contact.getMobile());
			break;
		case R.id.sms_iv:
			message(contact.getMobile());
			break;
		case R.id.mailbox_iv:
			mailbox(contact.getMailbox());
			break;
		case R.id.send_message_btn:
			// 跳转聊天页面
			SessionDB recentDB = new SessionDB(this);
			// The session is keyed by account and the contact's chat name (username), as
			// ChatMsgPacketListener keys incoming chats. The fallback below uses it as sid and
			// type 2, and starts with no unread messages.
			Session session = recentDB.get(account, contact.getName());
			if (session == null) {
				session = new Session();
				session.setUid(account);
				session.setName(contact.getNickName());
				session.setImg(contact.getImg());
				session.setTime(System.currentTimeMillis());
				session.setType(2);
				session.setUnread(0);
				session.setSid(contact.getName());
			}
			Log.e("NAME:", contact.getNickName() + ">>>>" + "ID:"
					+ contact.getId());
			new RecectContact(getApplicationContext()).set(contact);
			ClientController.getController(this)
					.goChatActivity(this, session);
			break;
		case R.id.listview_foot_more:
			// Ignored while a request is running, so repeated taps start no second thread.
			if (!isRequesting) {
				loadingTextView.setText(R.string.loading);
				loadingProgressBar.setVisibility(View.VISIBLE);
				getData();
			}
			break;

		}
	}

	private void message(String phone) {
		// A null number becomes an empty smsto: address, so the SMS app opens with no recipient
		// and an empty body.
		Uri uri = Uri.parse("smsto:" + (phone == null ? "" : phone));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	private void call(String phone) {
		phone = phone == null ? "" : phone;
		Intent phoneIntent = new Intent();
		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
		phoneIntent.setAction(Intent.ACTION_DIAL);
		phoneIntent.setData(Uri.parse("tel:" + phone));
		startActivity(phoneIntent);
	}

	private void mailbox(String mailbox) {
		mailbox = mailbox == null ? "" : mailbox;
		// ACTION_SENDTO with a mailto: URI lets only email apps answer; a null address leaves the
		// recipient empty.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + mailbox));
		startActivity(emailIntent);
	}

	private void dataToView() {
		titleTv.setText(contact.getNickName());
		nameTv.setText(contact.getNickName());
		departmentTv.setText(contact.getDepartment());
		telephoneTv.setText(contact.getTelephone());
		mobilePhoneTv.setText(contact.getMobile());
		mailboxTv.setText(contact.getMailbox());
	}

	private void getData() {
		// When offline, message 1000 is sent straight away and isRequesting stays false. Otherwise
		// the timeout is armed before the thread starts, so a hung request still ends in message
		// 1001.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 20000L);
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Defaults to failure 1004 with the cannot-connect text, which is what a null
					// reply leaves in place.
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						sleep(1000);
						String result = HttpService.getContactDetail(contact
								.getType() + "", contact.getId());
						if (result != null) {
							JSONObject resObj = new JSONObject(result);
							JSONArray array = resObj.getJSONArray("result");
							// Each array element overwrites the same contact, so with two entries
							// the second one's values are shown. An empty array still reports 1003
							// with the contact unchanged.
							for (int i = 0; i < array.length(); i++) {
								resObj = array.getJSONObject(i);
								contact.setNickName(JsonUtils.getJSONString(resObj, "name"));
								contact.setName(JsonUtils.getJSONString(resObj, "username"));
								contact.setDepartment(JsonUtils.getJSONString(resObj, "orgname"));
								contact.setMailbox(JsonUtils.getJSONString(resObj, "email"));
								contact.setMobile(JsonUtils.getJSONString(resObj, "mobile"));
								contact.setTelephone(JsonUtils.getJSONString(resObj, "officephone"));
							}
							msg.what = 1003;
						}

					} catch (Exception e) {
						// Network and JSON errors both end here as 1002, carrying the exception so
						// the toast can show its message.
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// a timeout may already have ended this request
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();

		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Created with no Looper, it binds to the main thread that constructs the activity, so the
	 * switch below may touch views.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// super runs the timeout Runnable or handleMessage first; the switch below then acts
			// on what.
			super.dispatchMessage(msg);
			// Any message cancels a pending timeout, so a reply at 5 seconds stops the 20-second
			// Runnable from firing.
			myHandler.removeCallbacks(timeout);
			switch (msg.what) {
			case 1004:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			case 1003:
				dataToView();
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				break;
			case 1000:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				showToast(getString(R.string.no_connection));
				break;
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				if (isRequesting)
					showToast(getString(R.string.connection_timeout));
				break;
			case 1002:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			}
			// The posted timeout arrives as a message with a callback, so it leaves the flag set.
			// The 1001 message it sends then shows the toast and clears the flag here, after which
			// the worker's late result is not sent.
			if (msg.getCallback() == null)
				isRequesting = false;
		}
	};

	/**
	 * Runs 20 seconds after a request starts. It changes no views itself but sends 1001, so the
	 * handler resets the footer and clears the flag.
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
	 * Called only from the main thread, by the handler.
	 */
	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

}
