/*
 * Lets a user send a meeting receipt listing who attends from inside the organisation (picked on a
 * contact-selection screen) and from outside (typed into a dialog), plus the checkbox2 choice.
 * onCreate builds the views and two adapters over the in-memory lists incontact and outcontact.
 * Every change to those lists is followed by a re-measure, so each ListView is tall enough for all
 * its rows. Submitting runs the HTTP call on a worker thread while a progress dialog shows and a
 * 20-second timeout is posted. The worker's outcome, the timeout or a no-network notice all arrive
 * as messages on defalutHandler, which closes the dialog, shows a toast and clears isRequesting.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ReceiptListViewAdapter;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own View.OnClickListener, so the back, commit, add-outside-person and
 * pick-inside-people views all route through onClick.
 */
public class ConferenceReceiptActivity extends Activity implements View.OnClickListener{
    private Button btnBack;
    private Button btnCommit;
    private ClientController controller;
    private LinearLayout layout02,layout04;
    private TextView edittextname,edittextphone,textView04,textview05,text005;
    private EditText editText01;
    private ImageButton btn_005;
    private ReceiptListViewAdapter in_adapter,out_adapter;
    private ListView inlistview,outlistview;
    /**
     * These are the lists the two adapters display and the lists sent on submit, so they are
     * changed in place and never replaced after initdata.
     */
    private ArrayList<Contact> incontact,outcontact;
    
    private String MEETING_GUID,contactPhone,userId;
    /**
     * isRequesting is true only while a submit is outstanding; both the worker thread and the
     * handler read it to decide whether a result or timeout still matters.
     */
    private boolean isLeader =  false,isRequesting = false;
    private LinearLayout layout00001,layout00005;
    /**
     * Progress dialog of the current submit; the handler dismisses it and sets it to null once any
     * message arrives.
     */
    private ProgressDialog dialog;
    private final int FUEL_VIEW = 21;
    private CheckBox checkbox1,checkbox2;
    private static final int MSG_SAVE_RECEIPT = 1;	
    private static final int MSG_SUBMIT_SUCCESS = 1;
    private static final int MSG_NETWORK_ERROR = 1000;
    private static final int MSG_SERVER_TIMEOUT = 1001;
    private static final int MSG_SUBMIT_EXCEPTION = 1002;
    private static final int MSG_SUBMIT_FAILURE = 1004;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    	setContentView(R.layout.activity_receipt);
	    	OAApp.getInstance().addActivity(this);
	    	controller = ClientController.getController(getApplicationContext());
	    	MEETING_GUID = getIntent().getStringExtra("MEETING_GUID");
	    	// Falls back to "0" when no user_id has been stored.
	    	userId = getSharedPreferences("config", MODE_PRIVATE).getString("user_id", "0");
	    	isLeader = getIntent().getBooleanExtra("isLeader", false);
	    	initView();
	    	initdata();
	    	setListener();
	    	// Adapters are attached only after initdata has created them, and heights are measured
	    	// after that so the first measure sees them.
	    	inlistview.setAdapter(in_adapter);
	    	outlistview.setAdapter(out_adapter);
	    	setListViewHeightBasedOnChildren(inlistview);
	    	setListViewHeightBasedOnChildren(outlistview);
		super.onCreate(savedInstanceState);
	}
	private void initView(){
		btnBack = (Button) findViewById(R.id.bt_back);
		btnCommit = (Button) findViewById(R.id.bt_commit);	
		layout02 = (LinearLayout) findViewById(R.id.layout02);
		layout04 = (LinearLayout) findViewById(R.id.layout04);
		edittextname = (TextView) findViewById(R.id.editname);
		edittextphone = (TextView) findViewById(R.id.editphone);
		editText01 = (EditText) findViewById(R.id.editText01);
		textView04 = (TextView) findViewById(R.id.textView04);
		layout00001 = (LinearLayout) findViewById(R.id.layout00001);
		layout00005 = (LinearLayout) findViewById(R.id.layout00005);
		btn_005 = (ImageButton) findViewById(R.id.btn_005);
		text005 = (TextView) findViewById(R.id.text005);
		textview05 = (TextView) findViewById(R.id.textView05);
		inlistview = (ListView) findViewById(R.id.instead_inlistview);
		outlistview = (ListView)findViewById(R.id.instead_outlistview);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		
		final String username = getSharedPreferences("config", MODE_PRIVATE).getString("userName", "");
		final String phone = getSharedPreferences("config", MODE_PRIVATE).getString("telephone", "");
		edittextname.setText(username);
		edittextphone.setText(phone);
		// The stored telephone, not the shown text, is what submit sends as the contact phone.
		contactPhone = phone;
		
		// When opened for a leader, layout02 and layout04 are hidden.
		if(isLeader){
			layout02.setVisibility(View.GONE);
			layout04.setVisibility(View.GONE);
		}
	}
//设置 回执时的内部人员队列和外部人员队列
	private void initdata() {	
		incontact = new ArrayList<Contact>();
		// For the inner list every callback, whatever its flag, only re-measures the inner
		// ListView.
		in_adapter = new ReceiptListViewAdapter(true, this, incontact, R.layout.item_receipt,new   ListViewHeight() {
			
			@Override
			public void setlistViewHeight(boolean flag, int position) {
				setListViewHeightBasedOnChildren(inlistview);
				
			}
		});
		
		outcontact = new ArrayList<Contact>();
		out_adapter = new ReceiptListViewAdapter(false, this, outcontact,
				R.layout.item_receipt, new ListViewHeight() {
					@Override
					public void setlistViewHeight(boolean flag, int position) {
						// For the outer list a true flag opens the edit dialog for that row, while
						// false only re-measures.
						if(flag){
							AddOutMan(position);
						}else{
							setListViewHeightBasedOnChildren(outlistview);
						}
					}
				});
	}
	
	private void setListener(){
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		layout00001.setOnClickListener(this); 
		btn_005.setOnClickListener(this);
		text005.setOnClickListener(this);
		textview05.setOnClickListener(this);
		inlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
		});
		outlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an outer row opens the dialog prefilled with that person, to edit in
				// place.
				AddOutMan(position);
			
			}
		});
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:// 返回键
			finish();
			break;
		
		case R.id.text005:
		case R.id.textView05:
		case R.id.btn_005:
			// Passing the current size means append, because AddOutMan treats any position not
			// below the size as a new entry.
			AddOutMan(outcontact.size());
			break;
			
		case R.id.bt_commit:
			controller.getClientContext().getSelectContacts();
			// Sends both lists as they stand, whether checkbox2 is checked, and the meeting id
			// from the intent.
			submitConferenceReceipt(incontact,outcontact,checkbox2.isChecked(),MEETING_GUID);
			break;
		
			
		case R.id.layout00001:
			ArrayList<Contact> tempList = new ArrayList<Contact>();
			// Clears the shared selection first so the picker starts empty; picked people come
			// back through onActivityResult.
			ClientController.getController(this).getClientContext().clearSelectContacts();
			ClientController.getController(getApplicationContext()).goContactSelectActivity(this, null, "0", true, tempList);
			break;
		}
	}

		// 添加外部参加人的弹出框
		public void AddOutMan(int position) {
			//初始化界面
			boolean haveout = false;
			Contact contact = null;
			// A position below the size edits an existing row: with 2 people, position 1 prefills
			// the second, while position 2 opens an empty form.
			if(position < outcontact.size()){
				contact = outcontact.get(position);//如果之前已经补经过名单，则获取之前名单的信息
				haveout = true;
			}
				
			Dialog dialog;
			// This local dialog shadows the progress-dialog field, so closing it leaves the
			// submit's dialog alone.
			dialog = new Dialog(this,R.style.MyDialogStyle);
			dialog.setContentView(R.layout.item_add_outman);
	        WindowManager m = getWindowManager();
	        Window dialogWindow = dialog.getWindow();
	        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
	        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
	        // On a 1920 by 1080 screen this gives 1056 pixels tall and 918 wide.
	        p.height = (int) (d.getHeight() * 0.55); //高度设置为屏幕的0.55
	        p.width = (int) (d.getWidth() * 0.85); //宽度设置为屏幕的0.85
	        dialogWindow.setAttributes(p);
	        dialog.setTitle("添加外部参选人");
	        dialog.show();
	     
	        final Button btn_finish = (Button) dialog.findViewById(R.id.finish);
	        final Button btn_cancel = (Button) dialog.findViewById(R.id.cancel);
	        final EditText edit_name = (EditText) dialog.findViewById(R.id.out_name);
	        final EditText edit_phonenumber = (EditText) dialog.findViewById(R.id.out_phonenumber);
	        
	        if(haveout){
	        	edit_name.setText(contact.getNickName());
	        	edit_phonenumber.setText(contact.getTelephone());
	        }
	        
			final Contact contacttemp = new Contact();
			btn_finish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String name = edit_name.getText().toString();
					String telephone = edit_phonenumber.getText().toString();
					// An empty name or phone just closes the dialog, leaving the list unchanged.
					if(TextUtils.isEmpty(name)|| TextUtils.isEmpty(telephone)){
						dialog.cancel();
					}else if(!isNumeric(telephone)){
						toastInfo(getString(R.string.telephone_false));
					}else{			
					contacttemp.setNickName(edit_name.getText().toString());
					contacttemp.setTelephone((edit_phonenumber.getText().toString()));
					// Removing and then inserting at the same index replaces an edited row; for a
					// new row the position equals the size, so add appends.
					if(position < outcontact.size()){//如果位置只是修改，则先把旧的位置数据删掉
						outcontact.remove(position);
					}
					outcontact.add(position, contacttemp);
					out_adapter.notifyDataSetChanged();
			    	// The re-measure runs after the adapter is notified, so the height counts the
			    	// new row.
			    	setListViewHeightBasedOnChildren(outlistview);
					dialog.cancel();
					}
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Request code 4 with a true "flag" extra carries a "selects" list of picked people, which
		// is appended to incontact as is, with no check against people already listed.
		case 4:
			boolean flag = data
					.getBooleanExtra("flag", false);
			if (flag) {
				List<Contact> selectContacts = (ArrayList<Contact>) data
						.getExtras().get("selects");
					Log.e("获取内部人员个数", selectContacts.size() + "");
					Log.e("name", selectContacts.get(0).getNickName());
				incontact.addAll(selectContacts);
				in_adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(inlistview);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event calls finish; the event is still passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	//提交会议回执
	
	public void submitConferenceReceipt(final List<Contact> incontact,final List<Contact> outcontact,final boolean togeter_day,final String MEETING_GUID) {
		if (NetworkUtils.isNetworkConnected(this)) {
			// Set before the thread starts so the worker's check at the end sees it.
			isRequesting = true;
			// The timeout fires 20 seconds out unless the handler removes it first, which it does
			// as soon as any message arrives.
			defalutHandler.postDelayed(defalutTimeout, 20000L);
			getDefalutProgressDialog(getString(R.string.submiting), false);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					// Starts as a failure; only a response with "success" true turns it into
					// success, so a null result or success false shows submit_failure.
					msg.what = MSG_SUBMIT_FAILURE;
					msg.obj = getString(R.string.submit_failure);
					try {
						// Waits one second before sending the request.
						Thread.sleep(1000);
						String result = HttpService
								.submitConferenceReceipt2(incontact, outcontact,
										togeter_day,MEETING_GUID, userId,contactPhone,edittextname.getText().toString(),true,null);
						if (result != null) {
							JSONObject object = new JSONObject(result);
							boolean code = JsonUtils.getJSONBoolean(object, "success", false);
							if(code){
								msg.what = MSG_SUBMIT_SUCCESS;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The exception travels as obj so the handler can append its message to
						// the toast.
						msg.obj=e;
						msg.what = MSG_SUBMIT_EXCEPTION;
					}
					// If the timeout already fired or the dialog was cancelled, isRequesting is
					// false and the late result is dropped.
					if (isRequesting) {
						defalutHandler.sendMessage(msg);
					}
				};
			}.start();
		} else {
			// With no network no thread, dialog or timeout is started, and the handler just shows
			// network_poor.
			defalutHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
		}
	}
	private final Handler defalutHandler = new Handler() {
		// Overrides dispatchMessage rather than handleMessage so it also sees the posted timeout
		// Runnable.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// A message with a callback is the timeout Runnable itself: super has already run it,
			// and the MSG_SERVER_TIMEOUT it sent comes back through here as a plain message.
			if (msg.getCallback() != null) {
				return;
			}
			defalutHandler.removeCallbacks(defalutTimeout);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			
			case MSG_SUBMIT_SUCCESS:
				toastInfo(getString(R.string.submit_success));
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_NETWORK_ERROR:
				toastInfo(getString(R.string.network_poor));
				break;
			case MSG_SERVER_TIMEOUT:
				// The timeout toast shows only while the request is still outstanding; if a result
				// already cleared isRequesting, nothing shows.
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case MSG_SUBMIT_EXCEPTION:
				toastInfo(getString(R.string.contection_excption)+ ((Exception)msg.obj).getMessage());
				break;		
			case MSG_SUBMIT_FAILURE:
				toastInfo((String)msg.obj);
				break;	
			}
			// Any handled message ends the request, so a result arriving after the timeout fails
			// the worker's check and is not sent.
			isRequesting = false;
		}
	};
	private final Runnable defalutTimeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = MSG_SERVER_TIMEOUT;
			defalutHandler.sendMessage(msg);
		}
	};
	private void getDefalutProgressDialog(String message, boolean cancelable) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// Cancelling the dialog removes the pending timeout and clears isRequesting, so the
		// worker's result is then dropped.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}
		});
		dialog.show();
	}
    private void toastInfo(String message){
    	Toast.makeText(ConferenceReceiptActivity.this, message, Toast.LENGTH_LONG).show();
    }
    
    
	/**
	 * Sums each row's height measured with unspecified size, plus one divider between each pair of
	 * rows, and sets that as the ListView height. Every row then shows without the list scrolling
	 * itself. Example: 3 rows of 60 pixels with 2-pixel dividers give 180 + 2 × 2 = 184.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// A list with no adapter is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with no recycled view, so the cost grows with the row count.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
    /**
     * Callback the adapters use to reach back into this activity; in the outer list, the flag
     * chooses between opening the edit dialog for position and re-measuring.
     */
    public interface ListViewHeight{
    	void setlistViewHeight(boolean flag, int position); 
    }

     /**
      * Accepts only the digits 0 to 9 across the whole string: "0123" passes, while "+86 123" or
      * "12-34" fails. The pattern also matches an empty string, but AddOutMan rejects empty input
      * before calling this.
      */
     public boolean isNumeric(String str){  
    	  Pattern pattern = Pattern.compile("[0-9]*"); 
    	  Matcher isNum = pattern.matcher(str);
    	  if( !isNum.matches() )
    	  {
    	    return false; 
    	  } 
    	  return true; 
    	}

}
