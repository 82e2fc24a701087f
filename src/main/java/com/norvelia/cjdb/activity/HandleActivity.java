/*
 * Lets the user write or pick a comment and submit it to the server, then returns the saved text
 * and rowGUID to the calling activity. On create it reads the ids and current comment from the
 * intent, fills the editor, and starts a thread that fetches comment templates into the
 * controller's client context, which AdviceAdapter shows. Saving runs postData, which arms a
 * 30-second timeout, shows a progress dialog and posts the advice on a worker thread; the outcome
 * comes back to myHandler as code 1000 to 1004. isRequesting links the worker, the timeout and the
 * dialog: once it is cleared, a late server result is dropped.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class HandleActivity extends Activity implements View.OnClickListener {
	/**
	 * Message code for the template reload, kept apart from the 1000 to 1004 save codes so it does
	 * not cancel the save timeout.
	 */
	private static final int MSG_GET_ADVICE_TEMPLATE_FINISH = 0;
	Button button01, button02, rightButton;
	private ListView listView;
	private AdviceAdapter adapter;
	private ScrollView scrollView;
	private EditText editText;
	/**
	 * The three GUIDs come from the intent, and the server may replace rowGUID; advice holds the
	 * text last submitted, which is also returned on success.
	 */
	private String instanceGUID, commentGUID, rowGUID,advice;
	/**
	 * Non-null only while a save shows its progress; each closing case dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog dialog;
	private ClientController controller;
	/**
	 * Position of the edited item in the caller's list, 0 if absent, echoed back unchanged in the
	 * result.
	 */
	private int position;
	private boolean isRequesting = false;
	private LinearLayout edit_layout;
	private String commentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle);
		// Registered with the application here; the back key and the right button remove it again.
		OAApp.getInstance().addActivity(this);
		
		// The controller's client context holds the template list that the adapter and the item
		// click both read.
		controller = ClientController.getController(getApplicationContext());

		instanceGUID = getIntent().getStringExtra("instanceGUID");
		commentGUID = getIntent().getStringExtra("commentGUID");
		rowGUID = getIntent().getStringExtra("rowGUID");
		commentContent = getIntent().getStringExtra("commentContent");
		position = getIntent().getIntExtra("position", 0);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		button01 = (Button) findViewById(R.id.button01);
		button02 = (Button) findViewById(R.id.button02);
		rightButton = (Button) findViewById(R.id.right_button);

		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.editText);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);

		// Giving focus to the layout keeps the EditText from taking it when the screen opens.
		edit_layout.setFocusable(true);
		edit_layout.setFocusableInTouchMode(true);
		edit_layout.requestFocus();

		editText.setText(commentContent);
		// Places the cursor after the existing comment; setSelection is skipped when there is no
		// text.
		if (!TextUtils.isEmpty(commentContent)) {
			editText.setSelection(commentContent.length());
		}
	}

	private void setListener() {
		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes the shared template list directly, matching AdviceAdapter, which
				// reads the same list by position.
				String data = controller.getClientContext()
						.getAdviceTemplates().get(arg2);
				editText.setText(data);
				// Posted to run after this click is handled, so scrolling to the top follows the
				// text change.
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_UP);// 焦点移动到上方
					}
				});
			}
		});

		// 简单的实现edittext输入完成后,输入光标移到到输入段末段!!输入新内容方便!
		editText.addTextChangedListener(new TextWatcher() {
			// Runs before and during each change, so the cursor is pushed to the end on every
			// edit, including when a template sets the text.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				editText.setSelection(s.length());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				editText.setSelection(s.length());
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		// The adapter keeps no list of its own and reads the templates from the controller on
		// every call, so notifyDataSetChanged after a reload is enough.
		adapter = new AdviceAdapter();
		listView.setAdapter(adapter);

		getAdviceTemplate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Unlike button02, this path also removes the activity from the application before
			// finishing.
			OAApp.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.button01:
			// 保存前先隐藏输入法
			UiUtils.hideSoftkeyboard(getApplicationContext(), editText);
			postData();
			break;
		case R.id.button02:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the templates stored in the controller's client context; getItem returns null, so
	 * callers read the text from that list by position.
	 */
	public class AdviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return controller.getClientContext().getAdviceTemplates().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String data = controller.getClientContext().getAdviceTemplates()
					.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((LayoutInflater) HandleActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.llistview_advice_item, null);

				viewHolder.textView01 = (TextView) convertView
						.findViewById(R.id.textView01);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The first row gets its own selector; because views are reused, the background is set
			// on every call, not only when inflating.
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.listview_advice_item_selector2);
			} else {
				convertView
						.setBackgroundResource(R.drawable.listview_advice_item_selector);
			}
			viewHolder.textView01.setText(data);

			return convertView;
		}

	}

	static final class ViewHolder {
		TextView textView01;
	}

	/**
	 * 监听退出键.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Removes the activity from the application and finishes on the first back press; the
			// event still goes to super.
			OAApp.getInstance().removeActivity(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 访问服务器，获得评论意见模板。
	 */
	private void getAdviceTemplate() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 取得意见模板
				ArrayList<String> templates = null;
				try {
					if (NetworkUtils
							.isNetworkConnected(getApplicationContext())) {
						SharedPreferences config = getSharedPreferences(
								"config", 0);
						String userGUID = config.getString("userGUID", "");
						String str = HttpService.getAdviceTemplate_cjdb();
						JSONArray ja = new JSONObject(str).getJSONArray("comments");

						// Templates are collected here and swapped in on the UI thread, so a
						// reload does not duplicate them. If the response fails to parse, the old
						// list stays.
						ArrayList<String> loaded = new ArrayList<String>();
						for(int i=0;i<ja.length();i++) {
							String comment=ja.getJSONObject(i).getString("comment");
							loaded.add(comment);
						}
						templates = loaded;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Always sent, even with null, so the list is redrawn after every attempt.
				myHandler.obtainMessage(MSG_GET_ADVICE_TEMPLATE_FINISH, templates)
						.sendToTarget();
			}
		}).start();
	}
	
	

	/**
	 * 监听服务器返回值的Handler
	 */
	private final Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message except the template reload cancels a pending save timeout.
			if (msg.what != MSG_GET_ADVICE_TEMPLATE_FINISH)
				myHandler.removeCallbacks(timeout);
			switch (msg.what) {
			case MSG_GET_ADVICE_TEMPLATE_FINISH:
				// A null result keeps the existing templates; otherwise the shared list is cleared
				// and refilled in server order.
				if (msg.obj != null) {
					controller.getClientContext().clearAdviceTemplates();
					for (String comment : (ArrayList<String>) msg.obj) {
						controller.getClientContext().addAdviceTemplate(comment);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			// msg.obj must be the Exception caught by the save thread.
			case 1002:// 连接异常
				isRequesting = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1001:// 超时
				// The toast shows only if the save is still running; clearing the flag afterward
				// makes a later result from the thread be dropped.
				if (isRequesting)
					toastInfo(getString(R.string.connection_timeout));
				isRequesting = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			// Sent only from postData when there is no network; no request was started for this
			// attempt, so neither the flag nor the dialog needs resetting.
			case 1000:// 无网络连接
				toastInfo(getString(R.string.network_poor));
				break;
			// msg.obj holds the save-failure text the worker set before the request.
			case 1004:// 失败
				isRequesting = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				toastInfo((String) msg.obj);
				break;
			case 1003:// 成功
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				toastInfo(getString(R.string.save_success));
				// 回传前一页
				Intent data = new Intent();
				data.putExtra("position", position);// 当前条目所在列表的位置
				data.putExtra("comment", advice);// 当前批语内容
				data.putExtra("rowGUID", rowGUID);// 当前批语的rowGUID
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	};

	/**
	 * Posted with a 30-second delay by postData; it sends 1001 unless a reply or a cancelled
	 * dialog removes it first.
	 */
	Runnable timeout = new Runnable() {
		public void run() {
			myHandler.sendEmptyMessage(1001);
		}
	};

	private void getProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.saving));
		// Cancelling the dialog, for example with the back key, stops the timeout and clears
		// isRequesting, so the thread's eventual result is dropped.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				myHandler.removeCallbacks(timeout);
				isRequesting = false;
			}
		});
		dialog.show();
	}

	/**
	 * 提示信息.
	 * 
	 * @param str
	 *            显示的信息
	 */
	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	private void postData() {
		// Read on the UI thread before the thread starts; the worker and the success case both use
		// this value.
		advice = editText.getText().toString();
		if (TextUtils.isEmpty(advice)) {
			toastInfo(getString(R.string.handle_advice_null));
		} else {
			// The timeout is armed before the dialog and thread start, and myHandler cancels it on
			// whatever save outcome arrives.
			if (NetworkUtils.isNetworkConnected(this)) {
				isRequesting = true;
				myHandler.postDelayed(timeout, 30000);
				getProgressDialog();
				new Thread() {
					public void run() {
						super.run();
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = getString(R.string.save_failure);
						try {
							Thread.sleep(1000);
							// The user id comes from the "config" preferences, empty when none was
							// stored.
							SharedPreferences config = getSharedPreferences(
									"config", 0);
							String userGUID = config.getString("userGUID", "");
							String result = HttpService.postAdvice(userGUID,instanceGUID,commentGUID, advice, rowGUID);

							if (result != null) {
								JSONObject obj = new JSONObject(result);
								// A non-empty server rowGUID replaces the one passed in and is
								// returned to the caller on success. A missing key throws and ends
								// in 1002; an empty value leaves 1004.
								String newRowGUID = obj.getString("rowGUID");
								if (!TextUtils.isEmpty(newRowGUID)) {
									rowGUID = newRowGUID;
									msg.what = 1003;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e;
							msg.what = 1002;
						}
						if (isRequesting)
							myHandler.sendMessage(msg);
					}
				}.start();
			} else {
				myHandler.sendEmptyMessage(1000);
			}
		}
	}
}
