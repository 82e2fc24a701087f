/*
 * Lets the user write a comment on a shared item passed in as the "data" extra, optionally as a
 * reply to the "relpydata" comment, and post it in the background. The compose screen can toggle
 * forwarding, insert @mentions picked in the contact selector, and show an emoji panel that writes
 * into the same input. Sending hides the keyboard, rejects empty text and checks the network. It
 * then runs DefaultTask, which shows a cancelable progress dialog and calls
 * HttpService.sendComment off the main thread. On a JSON reply with content, it returns the new
 * Comment to the caller with RESULT_OK and closes. The background call reads fields set on the
 * main thread before the task starts: commentContent, currentID, isForward and relpydata.
 */
package com.norvelia.cjdb.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Comment;
import com.norvelia.bean.Contact;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分享话题评论Activity
 */
public class ShareCommentActivity extends BaseNotifActivity implements View.OnClickListener{
	private Button back_btn,send_comment;
	private EditText edit_comment_input;
	private String commStr;
	private ProgressDialog dialog;
	/**
	 * The running send, kept so that cancelling the progress dialog can stop it; cleared in
	 * onPostExecute and in cancelTask.
	 */
	private DefaultTask task;
	private String commentContent;
	private String TAG = "CooperationCommentActivity";
	private InputMethodManager imm;
	private ImageView imageBtn_check;
	private LinearLayout layout_check;
	private ImageButton imagebtn_attention,imagebtn_expression;
	private ProgressDialog mProgress;
	private ClientController controller;
	private FaceFragment fragment_face;
	private boolean ischeck = false;//是否转发
	/**
	 * Passed straight to sendComment: -1 while the forward box is unchecked, 0 once it is checked.
	 */
	private int isForward = -1;
	private WindowManager.LayoutParams params;
	private ShareItem data;
	private String mContent;
	private String currentID;
	private TextWatcher watcher;
	private Comment relpydata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before setListeners, which uses the views and the window params it
		// stores; initData reads the intent extras last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_comment);
		Log.d(TAG, "评论页面");
		initViews();
		setListeners();
		initData();
	}

	private void initData() {
		// The "data" extra is required, since its id is read at once; "relpydata" may be absent,
		// which makes the post a plain comment.
		data = (ShareItem) getIntent().getSerializableExtra("data");
		relpydata=(Comment) getIntent().getSerializableExtra("relpydata");
		currentID=data.getId();
	}

	private void initViews() {
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		back_btn = (Button)findViewById(R.id.back_btn);
		send_comment = (Button) findViewById(R.id.send_comment);
		edit_comment_input = (EditText) findViewById(R.id.edit_comment_input);
		imageBtn_check = (ImageView) findViewById(R.id.imageBtn_check);
		imagebtn_attention = (ImageButton) findViewById(R.id.imagebtn_attention);
		imagebtn_expression = (ImageButton) findViewById(R.id.imagebtn_expression);
		layout_check = (LinearLayout) findViewById(R.id.layout_check);
		params = getWindow().getAttributes();
		
		// The emoji fragment is declared in the layout; it starts hidden and is given the input
		// box so chosen faces go into the comment text.
		fragment_face = (FaceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_face);
		//默认隐藏表情页面
		fragment_face.getView().setVisibility(View.GONE);
		//设置显示内容的输入栏
		fragment_face.setMsgEt(edit_comment_input);
		controller = ClientController.getController(getApplicationContext());
	}
	
	private void setListeners() {
		back_btn.setOnClickListener(this);
		layout_check.setOnClickListener(this);
		imagebtn_attention.setOnClickListener(this);
		imagebtn_expression.setOnClickListener(this);
		send_comment.setOnClickListener(this);
		
		edit_comment_input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handledLocally=false;
				// 返回键先收起表情页面
				if (keyCode == 4 && params.softInputMode == 4 && fragment_face.getView().getVisibility() == View.VISIBLE) {
					fragment_face.getView().setVisibility(View.GONE);
					handledLocally=true;
				}
				return handledLocally;
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.send_comment:
				//隐藏输入法
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Read on the main thread into a field that doInBackground then uses.
				commentContent = edit_comment_input.getText().toString();
				if(TextUtils.isEmpty(commentContent)){
					showToast(getString(R.string.please_write_comment));
					break;
				}else{
					startTask();
				}				
				break;
			case R.id.layout_check:
				// Each tap flips the box image and the forward flag together, keeping them in
				// step.
				if(ischeck){
					imageBtn_check.setBackgroundResource(R.drawable.check_choice);
					isForward = -1;
					ischeck = false;
				}else{
					imageBtn_check.setBackgroundResource(R.drawable.check_check);
					isForward = 0;
					ischeck = true;
				}
				
				break;
				
			case R.id.imagebtn_attention:
				ArrayList<Contact> tempList=new ArrayList<Contact>();
				// The selector opens with an empty list, and its answer returns through
				// onActivityResult.
				ClientController.getController(getApplicationContext()).goContactSelectActivity(this, null, "0", true,tempList);
				break;
			case R.id.imagebtn_expression: 
				if (fragment_face.getView().getVisibility() == View.VISIBLE) {
					fragment_face.getView().setVisibility(View.GONE);
				} else {
					// Opening the panel first hides the keyboard and pauses the main thread for 80
					// ms before showing it; a second tap just hides the panel.
					imm.hideSoftInputFromWindow(edit_comment_input.getWindowToken(), 0);
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					fragment_face.getView().setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:// 接收联系人选择界面返回的值
			if (resultCode == RESULT_OK) {
				// Each picked contact becomes "@nick " and the whole string goes in at the cursor.
				// Example: text "hi" with the cursor at 2 and picks Ann and Bob gives "hi@Ann @Bob
				// ", with the cursor moved to 12.
				StringBuilder tempStr=new StringBuilder();
				ArrayList<Contact> tempList=(ArrayList<Contact>) data.getSerializableExtra("selects");
				for (Contact temp : tempList) {
					tempStr.append("@").append(temp.getNickName()).append(" ");
				}
				String ori=edit_comment_input.getText().toString();
				int index=edit_comment_input.getSelectionStart();
				StringBuilder sb=new StringBuilder(ori);
				sb.insert(index, tempStr.toString());
				edit_comment_input.setText(sb.toString());
				edit_comment_input.setSelection(index+tempStr.toString().length());
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getProgressDialog() {
		// Built fresh for each send. Cancelling it closes it and cancels the task, and AsyncTask
		// then skips onPostExecute.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.sending));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
		dialog.show();
	}
	
	class DefaultTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "DefaultTask";
		@Override
		protected void onPreExecute() {
			getProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed and cleared before any result handling, so every outcome, errors included,
			// leaves no dialog showing.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			task = null;
			
			// Empty text means no reply, and text that isJson rejects is shown as is; only JSON
			// goes on to parsing.
			if (TextUtils.isEmpty(result)){
				showToast(getString(R.string.cannot_connection_server));
			}else if (!JsonUtils.isJson(result)){
				showToast(result);
			}else {
				try {
					JSONObject jo=new JSONObject(result);
					// A reply with non-empty RESULT.b.content is returned to the caller as a
					// Comment under "comment". The author fields come from the local "config"
					// preferences, not from the reply. Any parse error is printed and shown as a
					// toast, and the screen stays open.
					String MSG_CODE=jo.getJSONObject("RESULT").getJSONObject("b").getString("content");
					if(!TextUtils.isEmpty(MSG_CODE)){
						Comment data=new Comment();
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						SharedPreferences read = getSharedPreferences("config", MODE_PRIVATE);
						String username=read.getString("userName", "用户名");
						String createtime=jo.getJSONObject("RESULT").getJSONObject("b").getString("createTime");
						String id=jo.getJSONObject("RESULT").getJSONObject("b").getString("id");
						String user_name_comment=read.getString("account","");

						data.setName_comment(username);
						data.setTime_comment(createtime);
						data.setId_comment(id);
						data.setUser_name_comment(user_name_comment);
						data.setText_comment(MSG_CODE);											
						bundle.putSerializable("comment", data);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	showToast(getString(R.string.contection_excption));
		        }
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// With a reply target, the text is prefixed with the target's name, so replying to
			// "Lee" with "ok" sends "回复@Lee:ok". Both branches turn an exception into the
			// connection-error text plus its message, so failures reach onPostExecute as text.
			String result;	//回复评论@人的名字+起始
			if(relpydata!=null){
				String replyResult="回复"+"@"+relpydata.getName_comment()+":";
				String commentContents=replyResult+commentContent;
				try {		
					result = HttpService.sendComment(commentContents, 0, null,currentID, 0,isForward,null);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					result = getString(R.string.contection_excption) + e.getMessage();
				}
			}else{
				try {		
					result = HttpService.sendComment(commentContent, 0, null,currentID, 0,isForward,null);
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					result = getString(R.string.contection_excption) + e.getMessage();
				}
			}
			return result;
		}
	}
	
	private void showToast(String text) {
		// Each call makes a new long toast.
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	private void startTask(){
		// The connection check runs before any task is made, so with no network nothing is sent
		// and task is left as it was.
		if(!NetworkUtils.isNetworkConnected(this)){
			showToast(getString(R.string.no_connection));
		} else {
			task = new DefaultTask();
			task.execute();
		}
	}
	
	private void cancelTask(){
		// Does nothing when no task is running, such as after onPostExecute has cleared it.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

}
