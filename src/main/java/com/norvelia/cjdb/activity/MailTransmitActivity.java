/*
 * Shows a received mail for forwarding. It reads the subject, body, attachment ids and names, and
 * content URL from the launching Intent. It renders the body as a collapsible text row and the
 * attachments as a tappable list. Recipients come back from the contact picker through
 * onActivityResult into otheruserguid and otherusername. The forward button posts the request on a
 * background thread and reports through myHandler. The body's line limit lives in the single
 * Comment in listes, which both toggle listeners read and flip between 3 and 100.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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

import com.norvelia.adapter.CommentAdapter;
import com.norvelia.bean.Comment;
import com.norvelia.bean.Contact;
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

public class MailTransmitActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rl_add_people;
	private TextView tv_subject;
	private ImageView iv_mymail_01;
	private TextView iv_mymail_02;
	private EditText et_mail_transmit;
	private TextView et_mail_tomail;
	private TextView et_mail_title;
	private TextView et_mail_data;
	private LinearLayout ll_layout,ll_layout003;
	private ImageView iv_add_addressee;
	LinearLayout ll_add_files,file_layout;	//没有附件
	TextView tv_file_add;
	private String fromUrl;
	private ListView listView002,listView003;
	private MailAdapter mailAdapter;
	LinearLayout ll_layout_hei;	//中间空白
	private Context mContext = null;

	private ClientController controller;
	
	private String title;
	private String toName;
	/**
	 * Parallel to file_name: index i of both arrays describes the same attachment.
	 */
	private String[] file_id;
	private String[] file_name;
	/**
	 * Identifies the mail being forwarded and is passed unchanged to MailService.postTransmitMail.
	 */
	private String content_url;
	private String content;
	/**
	 * Holds exactly one Comment, the mail body, created in init; the toggle views use their tag as
	 * an index into this list.
	 */
	private List<Comment> listes = new ArrayList<Comment>();
	/**
	 * Expand/collapse label of the body row; init gives it id 10011 so file_Listener can find it
	 * with findViewById.
	 */
	private TextView mMore;
	private Comment comment;
	private TextView textView01;
	private CommentAdapter adapter;
	/**
	 * Comma-joined ids of the chosen recipients; stays null until a selection arrives, which
	 * blocks forwarding.
	 */
	private String otheruserguid;
	private String otherusername = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymail_totransmit);
		controller=ClientController.getController(getApplicationContext());
		// init must run after setContentView because it looks up views in that layout.
		init();
	}
	
	/**
	 * 更多功能--moreClickListener
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = 0;
			// Always reads entry 0; it only flips the Comment's line limit and does not touch
			// textView01 or the label.
			Comment data = listes.get(id);
			if(data.getMaxLine() == 3)
				data.setMaxLine(100);
			else
				data.setMaxLine(3);
		}
	};


	private Intent intent;
	private void init(){
		
		intent=getIntent();
		fromUrl=intent.getStringExtra("fromUrl");
		title=intent.getStringExtra("title");
		toName=intent.getStringExtra("toName");
		// file_id and file_name must be non-null and file_name at least as long as file_id, since
		// the loop below indexes both by file_id's length.
		file_id=intent.getStringArrayExtra("file_id");
		file_name=intent.getStringArrayExtra("file_name");
		content_url=intent.getStringExtra("content_url");
		content=intent.getStringExtra("content");		
		
		/*------------------内容区域列表展示------------------------*/
		comment = new Comment();
		// Wrapping the body in a Comment gives it the maxLine state that the toggle logic reads
		// and writes.
		comment.setCommentContent(content);
		listes.add(comment);
		
		/*--------------------附件区域列表展示-----------------------*/
		//创建的List
		List<Map<String, String>> list_str = new ArrayList<Map<String, String>>();
		// Each attachment becomes a map with keys fileName and fileGUID, the keys MailAdapter and
		// its click listener read back.
		for (int i = 0; i < file_id.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("fileName", file_name[i]); //file_name
			map.put("fileGUID", file_id[i]);
			list_str.add(map);
		}
		//附件区域的listView
		listView002 = (ListView) findViewById(R.id.listView002);
		//设置适配器
		mailAdapter = new MailAdapter(list_str);
		listView002.setAdapter(mailAdapter);

		ll_layout003 = (LinearLayout) findViewById(R.id.ll_layout003);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View view = inflater.inflate(R.layout.listview_coment_item,null);
		
		mMore = (TextView) view.findViewById(R.id.tv_more);
		// Tag 0 is the index into listes; id 10011 is how file_Listener later finds this view,
		// which works only after it is added to ll_layout003.
		mMore.setTag(0);
		mMore.setId(10011);
		textView01 = (TextView) view.findViewById(R.id.textView01);
		/*-----------------显示内容区域-----------------*/
		Comment data = listes.get(0);
		if(data.isEdit()){
			ImageSpan span = new ImageSpan(this,R.drawable.penn_normal);
			// In edit mode a trailing space is appended and the pen ImageSpan covers that last
			// character, so the icon follows the text; for body "Hi" the string is "\t\tHi "
			// (length 5) and the span covers index 4 to 5.
			SpannableString spanStr = new SpannableString("\t\t" + data.getCommentContent() + " ");
			spanStr.setSpan(span, spanStr.length() -1, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			textView01.setText(spanStr);
		}else{
			textView01.setText("\t\t" + data.getCommentContent());
		}

		final TextView content = textView01;
		final TextView More = mMore;
		// Posted so it runs after layout, when getLineCount reflects real wrapping; the toggle is
		// hidden when the body fits in three lines.
		content.post(new Runnable() {
			
			@Override
			public void run() {
				if(content.getLineCount() <= 3){
					More.setVisibility(View.GONE);
				}else{
					More.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The starting limit comes from the Comment's default maxLine; a limit of 3 shows the
		// "more" label, any other the "close" label.
		textView01.setMaxLines(data.getMaxLine());
		if(data.getMaxLine() == 3){
			mMore.setText(R.string.tv_more);
		}else{
			mMore.setText(R.string.tv_close);
		}
	
	
		ll_layout003.addView(view);
		// Called only after addView above, because its findViewById(10011) searches the attached
		// view tree.
		file_Listener();	//更多的监听
		
		// Despite its name this holds the display height; the blank middle area is kept at least
		// that height minus the 100-unit padding from DateUtils.dip2px.
		int scWidth = this.getWindowManager().getDefaultDisplay().getHeight();
		int pad = DateUtils.dip2px(getApplicationContext(), 100);
		et_mail_transmit = (EditText)findViewById(R.id.et_mail_transmit);
		ll_layout_hei = (LinearLayout)findViewById(R.id.ll_layout_hei);
        ll_layout_hei.setMinimumHeight(scWidth - pad);
		rl_add_people = (RelativeLayout) findViewById(R.id.rl_add_people);
		rl_add_people.setOnClickListener(this);
		file_layout = (LinearLayout)findViewById(R.id.file_layout);
		et_mail_tomail = (TextView) findViewById(R.id.et_mail_tomail);
		iv_add_addressee = (ImageView) findViewById(R.id.iv_add_addressee);//添加收件人的ImageView
		tv_file_add = (TextView) findViewById(R.id.tv_file_add);
		ll_layout = (LinearLayout)findViewById(R.id.ll_layout);
		et_mail_title = (TextView)findViewById(R.id.et_mail_title);
		et_mail_title.setText(title);
		iv_mymail_01 = (ImageView) findViewById(R.id.iv_mymail_01);
		iv_mymail_01.setOnClickListener(this);
		iv_mymail_02 = (TextView) findViewById(R.id.iv_mymail_02);
		iv_mymail_02.setOnClickListener(this);
		ll_add_files = (LinearLayout) findViewById(R.id.ll_add_files);//添加附件
		ll_add_files.setOnClickListener(this);
		// No attachments shows the "no file" text and hides the list; more than one moves the
		// label to the top with 20 and 10 unit margins; exactly one keeps the XML layout.
		if(file_id.length==0){
			ll_add_files.setVisibility(View.VISIBLE);
			tv_file_add.setText(R.string.mail_file_null);
			file_layout.setVisibility(View.GONE);
		}else{
			file_layout.setVisibility(View.VISIBLE);
			if(file_id.length != 1){
				LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.TOP;
				int left = DateUtils.dip2px(getApplicationContext(), 20);
				int top = DateUtils.dip2px(getApplicationContext(), 10);
				lp.setMargins(left, top, 0, 0);
				tv_file_add.setLayoutParams(lp);
			}
			
			
		}
		
	}
	/**
	 * 根据不同的文件名后缀获取图片
	 * @param fileName
	 * @return
	 */
	private Bitmap getBitmap(String fileName){
		Bitmap bm;
		// Suffix tests are case-sensitive and need no dot, so "report.PDF" gets the unknown icon;
		// "docx" needs its own test because it does not end with "doc".
		if(fileName.endsWith("doc") || fileName.endsWith("docx")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_word);
		}else if(fileName.endsWith("xls") || fileName.endsWith("xlsx")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_excel);
		}else if(fileName.endsWith("txt")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_txt);
		}else if(fileName.endsWith("ppt") || fileName.endsWith("pptx")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_ppt);
		}else if(fileName.endsWith("pdf")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_pdf);
		}else{
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.f_unknow);
		}
		return bm;
		
	}

	/**
	 * 附件区域的适配器类
	 */
	private class MailAdapter extends BaseAdapter{

		/**
		 * The two-argument constructor replaces this with the caller's list itself, not a copy.
		 */
		private List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		
		public MailAdapter(){
			
		}
		
		public MailAdapter(List<Map<String, String>> data){
			this.data =data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		//List的每一项
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reuses a recycled row when offered and inflates only when none is given.
			if(view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mailcontent_item_2,null);
			}
			ImageView iv_file_type = (ImageView) view.findViewById(R.id.iv_file_type);
			TextView tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
			ImageView iv_file_next = (ImageView)view.findViewById(R.id.iv_file_next);

			// A new Bitmap is decoded from resources on every getView call.
			Bitmap bm = getBitmap(data.get(position).get("fileName"));
			iv_file_type.setImageBitmap(bm);
			tv_file_name.setText(data.get(position).get("fileName"));
			iv_file_next.setImageResource(R.drawable.next_page);
			
			// The row position is stored under tag_first so the one shared listener can tell which
			// attachment was tapped.
			view.setTag(R.id.tag_first, position);
			view.setOnClickListener(oncListener);
			
			return view;
		}

		//附件的点击事件。打开附件。
		private View.OnClickListener oncListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//文件的GUID
				Integer position = (Integer) v.getTag(R.id.tag_first);
				String fileGuid = data.get(position).get("fileGUID");
				String fileName = data.get(position).get("fileName");
				
				// Only all-lower or all-upper .zip/.rar names are refused with a toast; a
				// mixed-case ".Zip" goes on to the viewer.
				if(fileName.endsWith(".zip") || fileName.endsWith(".rar") ||fileName.endsWith(".ZIP") || fileName.endsWith(".RAR")){
					Toast.makeText(getApplicationContext(), R.string.prompt_annex, Toast.LENGTH_LONG).show();
				}else{
					try {
						// Both query values are URL-encoded as UTF-8, which every Java platform
						// supports, so the catch below is reached only if encoding itself fails.
						String url = "http://" + Globals.server() + "/moa/utils/offices/attachment.html?" +
								"fileguid="+URLEncoder.encode(fileGuid,"UTF-8")+
								"&JSESSIONID="+URLEncoder.encode(HttpUtils.JSESSIONID,"UTF-8");
						controller.gotoFileView(MailTransmitActivity.this, url, fileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						toastInfo(e.toString());
					}
				}
				
			}
		};
	}
	
	/**
	 * 实现更多功能的监听
	 */
	public void file_Listener(){
		
		// Every pass looks up the same view 10011, so each pass re-tags one TextView and it keeps
		// the last index; with the single body entry that index is 0.
		for(int i=0;i<listes.size();i++){
			TextView ll = (TextView) findViewById(10011);
			ll.setTag(i);

			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reads the index from the tag, flips the limit between 3 and 100, then
					// applies it to textView01 and swaps the label to match.
					int j = (Integer) arg0.getTag();
					Comment data = listes.get(j);
					if(data.getMaxLine() == 3)
						data.setMaxLine(100);
					else
						data.setMaxLine(3);
					textView01.setMaxLines(data.getMaxLine());
					if(data.getMaxLine() == 3){
						mMore.setText(R.string.tv_more);
					}else{
						mMore.setText(R.string.tv_close);
					}
				}
			});
		}
		
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.rl_add_people:
			ArrayList<Contact> temps=new ArrayList<Contact>();
			// Opens the contact picker with an empty preselection list; the chosen contacts return
			// through onActivityResult.
			controller.goContactSelectActivity(MailTransmitActivity.this, null, "0", "1", temps);
			break;
		case R.id.iv_mymail_01:
			this.finish();
			break;
		case R.id.iv_mymail_02://转发
			// Copied into finals so the background thread reads a fixed snapshot of recipients and
			// the typed note.
			final String userGUID = otheruserguid;
			final String transmit = et_mail_transmit.getText().toString();
			if(userGUID == null || userGUID.length() == 0){
				Toast.makeText(getApplicationContext(), "请先选择转发账号", Toast.LENGTH_SHORT).show();
			}else{
			new Thread(){
				public void run() {
					Message msg = new Message();
					// Starts as failure, so a null result, a missing isSuccess key or any
					// exception all end in the failure toast.
					msg.what = 1002;//默认转发失败
					try {
						String result = MailService.postTransmitMail(content_url,userGUID,transmit);
						if(result != null){//如果result不为空
							JSONObject root = new JSONObject(result);
							String rowGUID = root.getString("isSuccess");
							// org.json's getString also turns a JSON boolean into text, so both
							// true and "true" count as success.
							if("true".equals(rowGUID)){//如果rowGUID等于转发成功
								msg.what = 1003;//转发成功
							}else{
								msg.what = 1002;//转发失败
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// myHandler was created on the UI thread with the activity, so the toasts and
					// finish run there rather than on this worker thread.
					myHandler.sendMessage(msg);
				};
			}.start();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 设置选择人后的文本。
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful returns are handled; request code 4 is treated as a contact selection
		// carrying a "selects" list.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 4:
				if(resultCode==RESULT_OK){
				
						ArrayList<Contact> tempList = (ArrayList<Contact>) data.getSerializableExtra("selects");
					if(tempList!=null&&tempList.size()>0){
						// Each selection replaces the earlier one; ids "a" and "b" build "a,b,"
						// and the substring below trims it to "a,b".
						otheruserguid="";
						otherusername = "";
						for (Contact c : tempList) {
							otheruserguid+=c.getId()+",";
							otherusername+=c.getNickName()+",";
						}
						// Always true here, because the enclosing check already requires a
						// non-empty list.
						if(tempList.size()>0){
							otheruserguid=otheruserguid.substring(0,otheruserguid.length()-1);
							otherusername=otherusername.substring(0,otherusername.length()-1);
						}
					
						et_mail_tomail.setText(otherusername);
					}
				}
				break;
			}
		}
	}
	private void toastInfo(String str){
		Toast.makeText(MailTransmitActivity.this, str, Toast.LENGTH_LONG).show();
	}
	
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1002 shows failure and keeps the screen open; 1003 shows success and closes it; 8009
			// asks for a recipient first.
			switch (msg.what) {
			case 1002://转发失败
				Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();

				break;
			case 1003:
				Toast.makeText(getApplicationContext(), "转发成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 8009:
				Toast.makeText(getApplicationContext(), "请先选择转发账号", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
	};
	// 显示选择了几人,是否确定发起的对话框
	private void whetherSendDialog() {
		// The count comes from the controller's shared selected-contacts list, not from
		// otheruserguid.
		int count = controller.getClientContext().getSelectContacts().size();
		// 确定发送的框
		final String content = getString(R.string.selected)
				+  count + getString(R.string.ren)
				+ getString(R.string.douhao) + getString(R.string.whether_send);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(content);
			builder.setTitle(getString(R.string.tip));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming returns RESULT_OK to the caller and closes this screen;
							// cancelling only dismisses the dialog.
							setResult(RESULT_OK);
							finish();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
	}
}
