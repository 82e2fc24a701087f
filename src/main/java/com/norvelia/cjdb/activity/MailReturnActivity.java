/*
 * Shows a reply screen for a mail: the launching Intent supplies the recipient, the title, the
 * attachment GUIDs and names, and the URL the reply is posted to. init copies the attachment
 * arrays into a list of maps that MailAdapter renders. Tapping a row opens that attachment through
 * ClientController, unless it is a zip or rar archive. Pressing send disables the button and posts
 * the trimmed body on a background thread. The outcome goes to myHandler as a message code, which
 * shows a toast and then either finishes the activity or re-enables the button.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.MailService;
import com.norvelia.utils.DateUtils;
import com.norvelia.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MailReturnActivity extends Activity implements View.OnClickListener {
	private EditText et_mail_copy,et_mail_data;
	private LinearLayout ll_layout,file_layout;
	private TextView tv_file_add,et_mail_title,et_mail_tomail;
	private RelativeLayout rl_add_people;
	private ImageView iv_mymail_01;
	private TextView iv_mymail_02;
	private LinearLayout ll_add_files;
	private ListView listView002;
    private MailAdapter mailAdapter;
	private String  fromUrl,title,toName,content_url;
	private String[] file_id,file_name;
	private String rowGUID;
	private Intent intent;
	private ClientController controller;
	/**
	 * Filled once in init with one map per attachment, keyed "fileName" and "fileGUID";
	 * MailAdapter is given this same list object.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private boolean isRequesting=true;

	private static final int MSG_GET_ADVICE_TEMPLATE_FINISH = 0;
	private static String url;
	
	/**
	 * Sends code 1001, which handleMessage sends to its default branch after the removeCallbacks
	 * call at its top.
	 */
	Runnable timeout = new Runnable() {
        @Override
        public void run() {        
            myHandler.sendEmptyMessage(1001);
        }
     };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.mymail_toreturn);
		controller = ClientController.getController(getApplicationContext());
    	init();
    }
    /**
     * Picks an icon by case-sensitive suffix: "plan.docx" gives the Word icon, while "plan.DOCX"
     * or "plan.zip" gives the unknown icon. Suffixes are checked without a dot, so "memodoc" also
     * matches Word. Each call decodes the drawable again.
     */
    private Bitmap getBitmap(String fileName){
		Bitmap bm;
		if(fileName.endsWith("doc")||fileName.endsWith("docx")){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_word);	
		}else if(fileName.endsWith("xls")||fileName.endsWith("xlsx")){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_excel);	
		}else if(fileName.endsWith("txt")){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_txt);	
		}else if(fileName.endsWith("ppt")||fileName.endsWith("pptx")){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_ppt);	
		}else if(fileName.endsWith("pdf")){
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_pdf);	
		}else {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_unknow);
		}
		return bm;
	}

	/**
	 * Expects the file_id and file_name extras to be present, with file_name at least as long as
	 * file_id, because the loop below indexes both arrays up to file_id's length.
	 */
	private void init() {
		intent = getIntent();
		//来自哪里,标题title ,接收人
		fromUrl = intent.getStringExtra("fromUrl");
		title = intent.getStringExtra("title");
		toName = intent.getStringExtra("toName");
		//附件guid和附件名称
		file_id = intent.getStringArrayExtra("file_id");
		file_name = intent.getStringArrayExtra("file_name");
		//获取提交的url
		content_url = intent.getStringExtra("content_url");
		
		et_mail_tomail=(TextView) findViewById(R.id.et_mail_tomail);
		et_mail_copy=(EditText) findViewById(R.id.et_mail_copy);
		et_mail_title=(TextView) findViewById(R.id.et_mail_title);
		et_mail_data=(EditText) findViewById(R.id.et_mail_data);
		
		et_mail_tomail.setText(toName);
		et_mail_title.setText(title);
		
  		for(int i = 0; i < file_id.length; i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("fileName", file_name[i]);
			map.put("fileGUID", file_id[i]);
			list.add(map);
		}
		
		listView002 = (ListView)findViewById(R.id.listView002);
		mailAdapter = new MailAdapter(list);
		listView002.setAdapter(mailAdapter);
		
		file_layout=(LinearLayout) findViewById(R.id.file_layout);
		rl_add_people = (RelativeLayout) findViewById(R.id.rl_add_people);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		tv_file_add = (TextView) findViewById(R.id.tv_file_add);
		
		iv_mymail_01 = (ImageView) findViewById(R.id.iv_mymail_01);
		iv_mymail_01.setOnClickListener(this);
		iv_mymail_02 = (TextView) findViewById(R.id.iv_mymail_02);
		iv_mymail_02.setOnClickListener(this);
		
		
		ll_add_files = (LinearLayout) findViewById(R.id.ll_add_files);
		//附件为空的情况
		if(file_id.length==0){
			ll_add_files.setVisibility(View.VISIBLE);
			tv_file_add.setText(R.string.mail_file_null);
			file_layout.setVisibility(View.GONE);
		}else{
			file_layout.setVisibility(View.VISIBLE);
			// With two or more files the label is pinned to the top with a 20 dp left margin and a
			// 10 dp top margin, converted to pixels by DateUtils.dip2px. With exactly one file the
			// label keeps the params from the layout.
			if(file_id.length!=1){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.TOP;
				int left = DateUtils.dip2px(getApplicationContext(), 20);
				int top = DateUtils.dip2px(getApplicationContext(), 10);
				lp.setMargins(left, top, 0, 0);
				tv_file_add.setLayoutParams(lp);
			}
		}
		//选择附件集合按钮
		ll_add_files.setOnClickListener(this);
	}
    
    /**
	 * 点击单个文件的附件处理--启动详情界面
	 */
	public void file_Listener() {
		// Binds a click handler to the views with ids 10010, 10011 and so on, one per name. Each
		// view stores its index as its tag, so the handler can read back file_id[j] and
		// file_name[j].
		for (int i = 0; i < file_name.length; i++) {
			RelativeLayout ll = (RelativeLayout) findViewById(10010 + i);
			ll.setTag(i);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//获取附件guid和文件名称
					int j = (Integer) v.getTag();
					String fileGuid = file_id[j];
					String fileName = file_name[j];
					// Archives are caught only in lower case or all caps, so a name ending in
					// ".Zip" goes on to the viewer.
					if (fileName.endsWith(".zip") || fileName.endsWith(".rar")||
							fileName.endsWith(".ZIP") || fileName.endsWith(".RAR")) {
						//如果是压缩包,给予消息提示
						Toast.makeText(getApplicationContext(), R.string.prompt_annex,
								Toast.LENGTH_LONG).show();
					} else {
						try {
							// The GUID and the session id from HttpUtils are both URL-encoded as
							// UTF-8 before being appended as query parameters.
							String url="http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="+URLEncoder.encode(fileGuid, "UTF-8")+"&JSESSIONID="+URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
							
		          			controller.gotoFileView(MailReturnActivity.this,url, fileName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							toastInfo(e.toString());
						}
					}
				}
			});
		}
	}
	
	
	private void toastInfo(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

    /**
     * Renders each attachment row with a type icon, its name and a next arrow. getItem and
     * getItemId return null and 0, so the row click reads the map through the position tag
     * instead.
     */
    private class MailAdapter extends BaseAdapter{
    	 private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    	 public MailAdapter(){}
		public MailAdapter(List<Map<String, String>> data){
			 this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when one is given, but every child is set again below, so no
			// stale name or icon carries over.
			if(view ==null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mailcontent_item_2, null);
			}
			ImageView iv_file_type=(ImageView) view.findViewById(R.id.iv_file_type);
			TextView tv_file_name=(TextView) view.findViewById(R.id.tv_file_name);
			ImageView iv_file_next=(ImageView) view.findViewById(R.id.iv_file_next);
			Bitmap bm = getBitmap(data.get(position).get("fileName"));
			iv_file_type.setImageBitmap(bm);
			tv_file_name.setText(data.get(position).get("fileName"));
			iv_file_next.setImageResource(R.drawable.next_page);
			// The position is stored under R.id.tag_first so that the one shared listener can find
			// which map was tapped.
			view.setTag(R.id.tag_first,Integer.valueOf(position));
			view.setOnClickListener(oncListener);
			return view;
		}
		 private View.OnClickListener oncListener=new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 int j = (Integer) v.getTag(R.id.tag_first);
				 String fileGuid = data.get(j).get("fileGUID");
				 String fileName = data.get(j).get("fileName");
				 
				 if (fileName.endsWith(".zip") || fileName.endsWith(".rar")||
						 fileName.endsWith(".ZIP") || fileName.endsWith(".RAR")) {
					 //如果是压缩包,给予消息提示
					 Toast.makeText(getApplicationContext(), R.string.prompt_annex,
							 Toast.LENGTH_LONG).show();
				 } else {
					 try {
						 String url="http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="+URLEncoder.encode(fileGuid, "UTF-8")+"&JSESSIONID="+URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
						 
						 controller.gotoFileView(MailReturnActivity.this,url, fileName);
					 } catch (UnsupportedEncodingException e) {
						 e.printStackTrace();
						 toastInfo(e.toString());
					 }
				 } 
			 }
		 };
    }
	/**
	 * Created with the activity, so it handles messages on the main thread, where toasts and view
	 * changes are allowed. Code 1002 means an exception and finishes the activity, 1003 means
	 * success and also finishes, and 1004 means failure: it re-enables send and toasts msg.obj.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeCallbacks(timeout);			
			switch (msg.what) {
				case 1002://异常
						isRequesting = false;
					Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_SHORT).show();
						finish();
					break;
				case 1003://回复成功
					//给予提示即可
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1004://发送失败
					iv_mymail_02.setEnabled(true);
					Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
    };
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_mymail_01:
			//退出当前的activity
			finish();
			break;

		case R.id.iv_mymail_02:
			//发送
			final String content = et_mail_data.getText().toString().trim();
			if("".equals(content)){
				Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// The button stays disabled until a 1004 message re-enables it, while 1002 and
				// 1003 finish the activity, so a second tap cannot start a second post.
				iv_mymail_02.setEnabled(false);
				new Thread(){
					public void run() {
						// The message starts as a 1004 failure carrying the mail_unsend text. A
						// null result, or an isSuccess value other than "true", therefore ends in
						// that report.
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = getString(R.string.mail_unsend);
						try {
							sleep(1000);
							SharedPreferences mSharedPreferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
							final String userGuid = mSharedPreferences.getString("userGUID", "");
							// Runs on the worker thread, after the one-second sleep.
							String result = MailService.postReturnMail(content_url,content);
							if(result!=null){
								Log.e("result", result);
								JSONObject obj = new JSONObject(result);
								rowGUID = obj.getString("isSuccess");
								// For example, {"isSuccess":"true"} yields 1003.
								// {"isSuccess":"false"} shows the toast below right away and then
								// still sends 1004, so the user sees two messages. A missing
								// isSuccess key makes getString throw, which becomes 1002.
								if("true".equals(rowGUID)){
									msg.what = 1003;
								}else{
									// Toast 只能在主线程显示
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(),"发送失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, including malformed JSON or an interrupted sleep,
							// sends 1002 with the exception as obj, and the handler then finishes
							// the activity.
							msg.obj = e;
							msg.what = 1002;
						}
						myHandler.sendMessage(msg);
					};
				}.start();
			}
			break;

		default:
			break;
		}
	}
    
}
