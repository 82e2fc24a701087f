/*
 * Forwards a shared post: the screen shows the item passed in the launching intent, lets the user
 * type a message, insert @mentions from a contact picker, toggle an emoji panel and a check box,
 * then sends it on a background task. onCreate must run initViews before setListeners and
 * initData, because both use the views it looks up. On success the task builds a new ShareItem
 * from the server's JSON, returns it as the activity result and closes the screen. On failure it
 * shows a toast and the screen stays open. The task, the dialog, the typed text and the flag are
 * fields shared between UI callbacks and the task.
 */
package com.norvelia.cjdb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.Contact;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareForwardActivity extends BaseNotifActivity implements
		View.OnClickListener {

	private EditText editText1;
	private ImageView imageBtn_check;
	private Button back_btn;
	private Button send_transpond;
	private ImageButton imagebtn_attention;
	private ImageButton imagebtn_expression;
	private TextView text_name;
	private TextView private_name;
	private TextView text_main;
	private ImageView image_text;
	/**
	 * isCheck mirrors the check box. isComment is the value actually sent: -1 when unchecked, 0
	 * when checked.
	 */
	private boolean isCheck = false;
	private String TAG = "CooperationTranspondActivity";
	private FaceFragment fragment_face;
	private InputMethodManager imm;
	private LinearLayout layout_check;
	private WindowManager.LayoutParams params;
	private ProgressDialog dialog;
	/**
	 * Copied from the input field on the UI thread just before the task starts, so doInBackground
	 * never touches a view.
	 */
	private String forwardContent;
	private ShareItem data;
	private ProgressDialog mProgress;
	private DefaultTask task;
	private int isComment = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_forward);
		Log.d(TAG, "转发页面");

		initViews();
		setListeners();
		initData();

	}

	private void initData() {
		// The launching intent must carry a ShareItem under "data". The labels below and the send
		// task both read it, so a missing extra fails here.
		data = (ShareItem) getIntent().getSerializableExtra("data");
		Log.d(TAG, data.getName() + "");
		text_name.setText(data.getName());
		text_main.setText(data.getPublic_text());
		private_name.setText("@" + data.getName());
		// Only the empty-URL case is handled, with the default icon; otherwise image_text keeps
		// whatever the layout gives it.
		if (TextUtils.isEmpty(data.getIconUrl())) {
			image_text.setImageResource(R.drawable.ic_male);
		}

	}

	private void initViews() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		back_btn = (Button) findViewById(R.id.back_btn);
		send_transpond = (Button) findViewById(R.id.send_transpond);
		//返回键，转发按钮，输入框
		editText1 = (EditText) findViewById(R.id.editText1);
		image_text = (ImageView) findViewById(R.id.image_text);
		private_name = (TextView) findViewById(R.id.private_name);
		text_main = (TextView) findViewById(R.id.text_main);
		imageBtn_check = (ImageView) findViewById(R.id.imageBtn_check);
		imagebtn_attention = (ImageButton) findViewById(R.id.imagebtn_attention);
		imagebtn_expression = (ImageButton) findViewById(R.id.imagebtn_expression);
		//原发消息控件
		text_name = (TextView) findViewById(R.id.text_name);

		layout_check = (LinearLayout) findViewById(R.id.layout_check);
		// Kept so the key listener can check softInputMode later.
		params = getWindow().getAttributes();
		// The emoji panel comes from the layout. It starts hidden and is given editText1 as its
		// target field.
		fragment_face = (FaceFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_face);
		fragment_face.getView().setVisibility(View.GONE);
		fragment_face.setMsgEt(editText1);
	}

	private void setListeners() {
		back_btn.setOnClickListener(this);
		send_transpond.setOnClickListener(this);
		layout_check.setOnClickListener(this);
		imagebtn_attention.setOnClickListener(this);
		imagebtn_expression.setOnClickListener(this);
		editText1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only to close an open emoji panel while the soft input is
				// visible. Returning false otherwise lets back close the screen as usual.
				boolean flag = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
						&& fragment_face.getView().getVisibility() == View.VISIBLE) {
					fragment_face.getView().setVisibility(View.GONE);
					flag = true;

				}
				return flag;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Each tap flips both values, e.g. first tap sets isCheck true and isComment 0, a second
		// tap restores false and -1.
		case R.id.layout_check:
			if (isCheck) {
				imageBtn_check.setBackgroundResource(R.drawable.check_choice);
				isComment=-1;
				isCheck = false;
			} else {
				imageBtn_check.setBackgroundResource(R.drawable.check_check);
				isComment=0;
				isCheck = true;
			}
			break;

		case R.id.imagebtn_attention:
			ArrayList<Contact> tempList = new ArrayList<Contact>();
			ClientController.getController(getApplicationContext())
					.goContactSelectActivity(this, null, "0", true, tempList);
			break;
		case R.id.imagebtn_expression:
			if (fragment_face.getView().getVisibility() == View.VISIBLE) {
				fragment_face.getView().setVisibility(View.GONE);
			} else {
				// The keyboard is asked to hide and the UI thread waits 80 ms before showing the
				// panel, so both are not on screen together.
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fragment_face.getView().setVisibility(View.VISIBLE);
			}

			break;
		case R.id.send_transpond:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

			// An empty text is still sent; no check is made here.
			forwardContent=editText1.getText().toString();
			startTask();

			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4: {
			if (resultCode == RESULT_OK) {
				StringBuilder tempStr = new StringBuilder();
				ArrayList<Contact> tempList = (ArrayList<Contact>) data
						.getSerializableExtra("selects");
				for (Contact temp : tempList) {
					tempStr.append("@").append(temp.getNickName()).append(" ");
				}
				String original = editText1.getText().toString();
				int index = editText1.getSelectionStart();
				StringBuilder stringBuilder = new StringBuilder(original);
				stringBuilder.insert(index, tempStr.toString());
				editText1.setText(stringBuilder.toString());
				editText1.setSelection(index + tempStr.toString().length());
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.sending));
		dialog.setCanceledOnTouchOutside(false);
		// Touch outside is disabled, so only a cancel such as the back key reaches this listener,
		// which stops the running send.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
		dialog.show();

	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	private void startTask() {
			// Offline: a toast is shown and neither the task nor the dialog is created.
			if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.no_connection));
			return;
		}

		
		task = new DefaultTask();
		task.execute();
	}
	private void cancelTask() {
		if (task != null) {
			// cancel(true) may interrupt the worker, and onPostExecute is then skipped. Clearing
			// the field lets the next send build a fresh task, since an AsyncTask runs only once.
			task.cancel(true);
			task = null;
		}
	}

	class DefaultTask extends AsyncTask<String, Integer, String> {

		private static final String TAG = "DefaultTask";

		@Override
		protected void onPreExecute() {
			getProgressDialog();

			
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground. The shared dialog and task references
			// are cleared first so a new send starts clean.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			task = null;
			// Three outcomes: an empty result means no reply; non-JSON text, including the error
			// string built in doInBackground, is shown as is; JSON is parsed below.
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.cannot_connection_server));
			} else if (!JsonUtils.isJson(result)) {
				showToast(result);
			} else {

				// Any missing key or parse error is printed and shown as the failure toast, and the
				// activity stays open.
				try {
					JSONObject jo = new JSONObject(result);

					// Expected shape: RESULT.a holds content, id, postDate and poster.nickName,
					// and a.source holds content, poster.nickName and attachments. A missing key
					// throws and lands in the catch.
					String content = jo.getJSONObject("RESULT")
							.getJSONObject("a").getString("content");

					Log.e("result_forward", result);
					// An empty content in the reply counts as a failed forward.
					if (!TextUtils.isEmpty(content)) {
						ShareItem shareitem = new ShareItem();
						JSONArray attachmentsArray = jo.getJSONObject("RESULT")
								.getJSONObject("a").getJSONObject("source")
								.getJSONArray("attachments");
						String transpond_name = jo.getJSONObject("RESULT")
								.getJSONObject("a").getJSONObject("source")
								.getJSONObject("poster").getString("nickName");
						String transpond_text = jo.getJSONObject("RESULT")
								.getJSONObject("a").getJSONObject("source")
								.getString("content");
						String nickname = jo.getJSONObject("RESULT")
								.getJSONObject("a").getJSONObject("poster")
								.getString("nickName");
						String public_text = jo.getJSONObject("RESULT")
								.getJSONObject("a").getString("content");
						String createTime = jo.getJSONObject("RESULT")
								.getJSONObject("a").getString("postDate");

						if (attachmentsArray != null) {
							for (int j = 0; j < attachmentsArray.length(); j++) {
								JSONObject tempObj = attachmentsArray
										.getJSONObject(j);
								Attachment_share attachment = new Attachment_share();
								// 做JSON解析
								attachment.setName(tempObj.getString("name"));
								attachment.setId(tempObj.getString("id"));
								attachment.setFileName(tempObj
										.getString("name"));
								attachment.setFileId(tempObj.getString("id"));
								shareitem.getAttachments().add(attachment);
							}
						
							shareitem.setTranspond_text(transpond_text);
							shareitem.setTranspond_name(transpond_name);
							shareitem.setCreateTime(createTime);
							shareitem.setPublic_text(public_text);
							shareitem
									.setId(jo.getJSONObject("RESULT")
											.getJSONObject("a").getString("id"));
							// Fixed labels, in Chinese, for the comment and forward actions.
							shareitem.setComment("评论");
							shareitem.setTranspond("转发");
							shareitem.setName(nickname);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("shareitem", shareitem);
							intent.putExtras(bundle);
							// The caller receives the new item under "shareitem" with RESULT_OK
							// before the screen closes.
							setResult(RESULT_OK, intent);
							showToast("转发动态成功");
							finish();
						
						}
					} else {
						showToast("转发动态失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("转发动态失败");
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// On an exception the result becomes the localized error text plus the message, which
			// is not JSON, so onPostExecute shows it as a toast.
			String result = "";
			try {
				// Sends the typed text with the shared item's id and the isComment flag chosen by
				// the check box.
				result = HttpService.sendComment(forwardContent, 1, null,
						data.getId(), isComment, 0, null);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()), e);
				result = getString(R.string.contection_excption)
						+ e.getMessage();
			}
			return result;
		}
	}

}
