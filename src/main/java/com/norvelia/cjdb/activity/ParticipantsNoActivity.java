/*
 * Lets the user type a post and submit it as an attendance receipt for the meeting whose GUID
 * arrived in the launching intent. A click on the commit button starts a background thread that
 * calls the HTTP service. The thread reports back through a main-thread handler, which clears a
 * 20-second timeout, closes the progress dialog and shows a toast. On success the activity returns
 * RESULT_OK and finishes. The isRequesting flag is shared between the UI, the timeout and the
 * worker, so a result arriving after a timeout or cancel is dropped.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import org.json.JSONObject;

public class ParticipantsNoActivity extends Activity implements View.OnClickListener {
	private ClientController controller;
	private ProgressDialog dialog;
	private String MEETING_GUID;
	private String account;
	private EditText editText01;
	private Button bt_back;
	private Button bt_commit;
	/**
	 * Set true when a submit starts and cleared by the handler or a dialog cancel; the worker
	 * thread only delivers its result while it is still true.
	 */
	private boolean isRequesting=false;
	private boolean isLeader=false;
	private static final int MSG_SAVE_RECEIPT = 1;
	private final Handler defalutHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// super.dispatchMessage has already run any posted runnable, such as the delayed
			// timeout, so those messages skip the UI handling; the timeout reaches the code below
			// through its own 1001 message instead.
			if (msg.getCallback() != null)
				return;
			// Any real reply cancels the pending timeout so a 1001 cannot follow a result that has
			// already been handled.
			removeCallbacks(defalutTimeout);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case 1000:// 网络不好时
				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:// 连接超时
				if (isRequesting)
					toastInfo(getString(R.string.connection_timeout));
				break;
			case 1002:// 出现异常时
				toastInfo(getString(R.string.contection_excption)	+ ((Exception) msg.obj).getMessage());
				break;
			case 1004:// 出现提示信息时
				toastInfo((String) msg.obj);
				break;
			case MSG_SAVE_RECEIPT : {
				// 提交成功
				toastInfo(getString(R.string.submit_success));
				// RESULT_OK tells the calling activity that the receipt was stored.
				ParticipantsNoActivity.this.setResult(RESULT_OK);
				ParticipantsNoActivity.this.finish();
			}
				break;
			}
			// Cleared after every handled message, which makes the worker discard any reply that
			// arrives later.
			isRequesting = false;
		}
	};
	private final Runnable defalutTimeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			defalutHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_participants_no);
		MEETING_GUID = getIntent().getStringExtra("MEETING_GUID");
		isLeader = getIntent().getBooleanExtra("isLeader",false);
		intiViews();
		setListeners();
		super.onCreate(savedInstanceState);
	}

	private void intiViews() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_commit=(Button)findViewById(R.id.bt_commit);
		editText01=(EditText)findViewById(R.id.editText01);
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);// MODE:文件为私有文件只能被应用程序自身访问
		// Falls back to an empty name when no account was saved.
		account = sp.getString("account", "");

	}

	private void setListeners() {
		bt_back.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_commit:
			// 提交回执
		{
			String guid = MEETING_GUID;//回执会议guid
			String name =account;//回执提交人
			String post=editText01.getText().toString();
			// The typed post is read at click time, so an empty field is submitted as an empty
			// string.
			submitConferenceReceipt("4", guid, name,post);
		}
		break;

		default:
			break;
		}
	}
	/**
	 * 提交出席回执
	 */
	public void submitConferenceReceipt(final String actorStatus,
			 final String substituteGuid,
			 final String substituteName,final String substitutePost) {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// If no reply arrives within 20 seconds, the runnable sends 1001 and the request is
			// reported as timed out.
			defalutHandler.postDelayed(defalutTimeout, 20000);
			getDefalutProgressDialog(getString(R.string.submiting), false);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					// The default outcome is a failure toast; it is only replaced when the server
					// answers with success true, or by 1002 if an exception is thrown.
					msg.obj = getString(R.string.submit_failure);
					try {
						Thread.sleep(1000);
						SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);// MODE:文件为私有文件只能被应用程序自身访问
						// The telephone and user_id used for the request come from the same
						// private "config" preferences as the account name.
						String ac = sp.getString("telephone", "");
						String user_id = sp.getString("user_id", "");
						String result = HttpService.submitConferenceReceipt2(null, null,false,
								 MEETING_GUID, user_id,ac ,
								 substituteName,
								 false, substitutePost);
						// A null response or a missing success field leaves the failure message in
						// place.
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							boolean code = JsonUtils.getJSONBoolean(obj,
									"success", false);
							if (code) {
								msg.what = MSG_SAVE_RECEIPT;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Checked on the worker thread, so a timeout or cancel that ran first
					// suppresses the late message.
					if (isRequesting)
						defalutHandler.sendMessage(msg);
				}
			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}

	private void getDefalutProgressDialog(String message, boolean iscancelable) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(iscancelable);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops the timeout and clears the flag, which makes the worker's
				// eventual result be ignored.
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}
		});
		dialog.show();
	}
	
	/**
	 * 弹出提示信息
	 * 
	 * @param msg
	 */
	private void toastInfo(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

}
