/*
 * Shows one internal mail: it reads the mail key, sender name, send date and sender address from
 * the launching Intent, builds the detail URL and fetches the mail on a background task while a
 * footer progress bar shows. When the JSON arrives, the progress bar is hidden and the scroll view
 * is shown. Attachments fill str_list, which backs the list adapter, and the title, body and send
 * time are set. A popup from the second header image offers reply and forward, each passing the
 * title, body and the attachment ids and names to the next screen.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Document;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.OAApp;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邮件内容
 *
 */
public class MialContentActivity extends Activity implements OnClickListener{

	
	
	private LinearLayout file_layout;//附件的总布局
	private TextView file_title;//附件标题
	private ImageView tv_attachments;//是否有附件
	private TextView tv_mail_fromname;//发送人名称
	private TextView tv_mail_title;//邮件标题
	private TextView tv_mail_sendData;//发送日期
	private TextView tv_mail_content;//邮件内容
	private TextView tv_mail_address;//点击查看回复者的地址
	
	private LinearLayout ll_fgx;//分割线
	private Intent intent;
	
	private ImageView iv_mymail_02;
	private ImageView iv_mymail_01;
	
	private PopupWindow pop;
	
	private ClientController controller;
	
	private TextView tv_mail_transmit;
	private TextView tv_mail_return;
	
	private LinearLayout layout01,layout02,ll_layout_bar,ll_layout;
	private ScrollView sv_bj;
	
	private View loadMoreView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private MailAdapter mailAdapter;
	/**
	 * Attachment rows, each a map with "fileGUID" and "fileName". This same list instance is
	 * handed to MailAdapter, so adding to it and calling notifyDataSetChanged is how rows appear.
	 * Reply and forward read it to build their attachment arrays.
	 */
	private List<Map<String,String>> str_list = new ArrayList<Map<String,String>>();
	private ListView listView002;
	
	private String fromName;
	private String fromUrl;//地址
	/**
	 * Mail body as finally shown. It falls back to the title when the server body is the text
	 * "null" or blank, and it is the value passed on for reply and forward.
	 */
	private String content;
	//地址
	private String url;
	
	private String content_url;
	private String sendData;
	private final Document document = new Document();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_content);
		OAApp.getInstance().addActivity(this);
		controller = ClientController.getController(getApplicationContext());

		init();
	}
	
	
	private void init(){
		intent = getIntent();
		content_url = intent.getStringExtra("content_url");
		fromName = intent.getStringExtra("fromName");
		sendData = intent.getStringExtra("sendData");
		fromUrl = intent.getStringExtra("fromUrl");
		
		url = "http://" + Globals.server() + "/spring/internalMail/detail/"+content_url+"/";
		
		View view = LayoutInflater.from(this).inflate(R.layout.mail_pop, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The background drawable together with outside-touchable lets a touch outside the popup
		// close it.
		pop.setBackgroundDrawable(new BitmapDrawable());   
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		
		tv_mail_transmit = (TextView) view.findViewById(R.id.tv_mail_transmit);
		tv_mail_transmit.setOnClickListener(this);
		
		tv_mail_return = (TextView) view.findViewById(R.id.tv_mail_return);
		tv_mail_return.setOnClickListener(this);
		
		layout01 = (LinearLayout) view.findViewById(R.id.layout01);
		layout01.setOnClickListener(this);
		layout02 = (LinearLayout) view.findViewById(R.id.layout02);
		layout02.setOnClickListener(this);
		
		sv_bj = (ScrollView) findViewById(R.id.sv_bj);
		// Content stays hidden until onPostExecute parses a result, so a failed load leaves only
		// the footer area.
		sv_bj.setVisibility(View.GONE);
		
		//加载等待
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer,null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
		ll_layout_bar = (LinearLayout) findViewById(R.id.ll_layout_bar);
		ll_layout_bar.addView(loadMoreView);
		
		ll_fgx = (LinearLayout) findViewById(R.id.ll_fgx);
		listView002 = (ListView) findViewById(R.id.listView002);
		mailAdapter = new MailAdapter(str_list);
		listView002.setAdapter(mailAdapter);

		file_layout = (LinearLayout) findViewById(R.id.file_layout);
		file_title = (TextView) findViewById(R.id.file_title);
		
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int head = DateUtils.dip2px(getApplicationContext(), 100);
		
		// Minimum height is the screen height minus 100dp converted to pixels by DateUtils.dip2px.
		ll_layout.setMinimumHeight(h-head);
		
		tv_attachments = (ImageView) findViewById(R.id.tv_attachments);
		
		tv_mail_fromname = (TextView) findViewById(R.id.tv_mail_fromname);
		tv_mail_title = (TextView) findViewById(R.id.tv_mail_title);				
		tv_mail_sendData = (TextView) findViewById(R.id.tv_mail_sendData);
		tv_mail_content = (TextView) findViewById(R.id.tv_mail_content);
		tv_mail_address = (TextView) findViewById(R.id.tv_mail_address);
		// The Intent's send date is shown at once and later replaced by the server's sendtime.
		tv_mail_sendData.setText(sendData);
		tv_mail_fromname.setText(fromName);//发送人名称
		
		iv_mymail_01 = (ImageView) findViewById(R.id.iv_mymail_01);
		iv_mymail_01.setOnClickListener(this);
		
		iv_mymail_02 = (ImageView) findViewById(R.id.iv_mymail_02);
		iv_mymail_02.setOnClickListener(this);
		
		// Must come last, because onPostExecute touches the views and the adapter set up above.
		getDate();
	}
	
	
	/**
	 * Starts one MyTask per call. The task reads the url field rather than the argument passed to
	 * execute.
	 */
	private void getDate(){
		
			MyTask task = new MyTask();
			task.execute(url);
		
	}
	
	/**
	 * doInBackground returns the raw response text, or the empty string after any exception. Empty
	 * text then fails JSON parsing in onPostExecute and ends in the toast path.
	 */
	private class MyTask extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... params) {
			String str = "";
			
				try {
					// One-second pause before the request is sent.
					Thread.sleep(1000);
					str = MailService.getMailContent(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			return str;
		}
		
		/**
		 * Runs on the UI thread. Expects an object with a "files" array of {fileGUID, fileName}
		 * and a "mail" object with title, content, filetransferguid and sendtime. Any missing key
		 * throws, and the error is toasted.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("mailcontent", result);
			try {
				if(result != null){
					JSONObject obj = new JSONObject(result);
					
					String files = obj.getString("files");
					
					ll_layout_bar.setVisibility(View.GONE);	
					sv_bj.setVisibility(View.VISIBLE);
					
					// files is compared as raw string text, so only exactly "[]" counts as no
					// attachments.
					if("[]".equals(files)){
						tv_attachments.setVisibility(View.GONE);
						file_title.setVisibility(View.GONE);
						file_layout.setVisibility(View.GONE);
						ll_fgx.setVisibility(View.GONE);
					}else{
						tv_attachments.setVisibility(View.VISIBLE);
						// file_title stays hidden even when there are attachments, though its text
						// is still set below.
						file_title.setVisibility(View.GONE);
						file_layout.setVisibility(View.VISIBLE);
						ll_fgx.setVisibility(View.GONE);
						
						JSONArray array = obj.getJSONArray("files");
						
						file_title.setText("附件：共"+array.length()+"个");
						for (int i = 0; i < array.length(); i++) {
							
							Map<String, String> map = new HashMap<String, String>();
							JSONObject oob = array.getJSONObject(i);
							String fileGUID = oob.getString("fileGUID");
							String fileName = oob.getString("fileName");
							
							map.put("fileGUID", fileGUID);
							map.put("fileName", fileName);
							
							// The adapter reads str_list directly, so each append followed by
							// notifyDataSetChanged shows the new row.
							str_list.add(map);
							mailAdapter.notifyDataSetChanged();
							
						}
					
					}
					
					JSONObject mail = obj.getJSONObject("mail");
					
					String title = mail.getString("title");//标题
					content = mail.getString("content");
					// The value is read but not stored; a missing key still throws into the catch
					// below.
					mail.getString("filetransferguid");
					String sendtime = mail.getString("sendtime");
					
					
					tv_mail_title.setText(title);
					// A JSON null read with getString gives the text "null". That case and a blank
					// body both show the title instead.
					if("null".equals(content)){
						content = title;
						tv_mail_content.setText(content);
					}else{
						// Example: "\r\n" splits into an empty array and trims to empty, so the
						// title is used; "  " splits into one item but trims to empty, so the
						// title is used; "a\r\nb" splits into 2 and is shown as is.
						String[] temp=content.split("\r\n");
						if(temp.length>1||content.trim().length()>0){
							tv_mail_content.setText(content);	
						}else{
							content = title;
							tv_mail_content.setText(content);	
						}
					}
						
					tv_mail_sendData.setText(sendtime);
				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the spinner is hidden, but the footer bar and the hidden content stay
				// as they are, and the exception text is toasted.
				foot_progress.setVisibility(View.GONE);
				toastInfo(e.toString());
			}
			
			
		}
		
	}
	
	
	/**
	 * Adapter over the shared str_list. Each row shows an icon chosen by file extension and the
	 * file name, and stores its position under tag_first for the click listener.
	 */
	private class MailAdapter extends BaseAdapter{
		//存放列表项的数据
		private List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	
		public MailAdapter(List<Map<String,String>> data){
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
			
			if(view==null){
				// Views are recycled. Icon, name, tag and listener are set again on every call, so
				// a reused view shows the current row.
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mailcontent_item, null);			
			}
			
			ImageView iv_file_type = (ImageView) view.findViewById(R.id.iv_file_type);//图片
			TextView tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
			ImageView iv_file_next = (ImageView) view.findViewById(R.id.iv_file_next);
					
			// getBitmap decodes a new bitmap each time a row is bound.
			Bitmap bm = getBitmap(data.get(position).get("fileName"));
			iv_file_type.setImageBitmap(bm);
			tv_file_name.setText(data.get(position).get("fileName"));
			
			iv_file_next.setImageResource(R.drawable.next_page);
			
			view.setTag(R.id.tag_first, position);

			view.setOnClickListener(oncListener);
			
			return view;
		}

		//附件跳转
		private OnClickListener oncListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.tag_first);
				
				String fileGuid = data.get(position).get("fileGUID");
				String fileName = data.get(position).get("fileName");
				
				// Archives ending in .zip or .rar in all lower or all upper case only get a prompt
				// toast. Mixed case such as .Zip goes to the viewer branch.
				if(fileName.endsWith(".zip")||
						fileName.endsWith(".rar")||
						fileName.endsWith(".ZIP")||
						fileName.endsWith(".RAR")){
					Toast.makeText(getApplicationContext(), R.string.prompt_annex, Toast.LENGTH_LONG).show();
					
				}else{
					try {
						// The file GUID and the session id from HttpUtils are each URL-encoded as
						// UTF-8 query values, and the URL is handed with the file name to the
						// controller's file view.
						String url = "http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="+URLEncoder.encode(fileGuid, "UTF-8")+"&JSESSIONID="+URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
						controller.gotoFileView(MialContentActivity.this, url, fileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						toastInfo(e.toString());
					}
				}
			}
			
		};
	}
	
	
	/**
	 * Picks an icon by the name's ending, checked in order: word, excel, text, powerpoint, pdf,
	 * else unknown. The ending is matched without a dot and case-sensitively, so "report.DOC" gets
	 * the unknown icon. fileName must not be null.
	 */
	private Bitmap getBitmap(String fileName){
		Bitmap bm = null;
		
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
		}else{
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.f_unknow);
		}
		
		return bm;
	}
	
	//定义监听事件
	public void file_Listener(){

		
		// Wires clicks for views looked up by id 10010 plus the index, one per entry in str_list,
		// with the index as the tag. A click opens the same attachment URL as the adapter, without
		// the archive check.
		for (int i = 0; i < str_list.size(); i++) {
			RelativeLayout ll = (RelativeLayout) findViewById(10010+i);
			
			ll.setTag(Integer.valueOf(i));
			
			ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					
					try {
						String fileGuid = str_list.get(i).get("fileGUID");
						String fileName = str_list.get(i).get("fileName");
						String url = "http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="+URLEncoder.encode(fileGuid, "UTF-8")+"&JSESSIONID="+URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
						controller.gotoFileView(MialContentActivity.this, url, fileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						toastInfo(e.toString());
					}
				}
			});
			
		}
	
		
	}
	
	private void toastInfo(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	
	public void showPopWin(){
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Header back image closes this screen.
		case R.id.iv_mymail_01:
			
			MialContentActivity.this.finish();
			
			break;
		case R.id.iv_mymail_02:
			
			// Second header image toggles the reply/forward popup below the tapped view.
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				pop.showAsDropDown(v);
			}
			
			break;
			
		case R.id.layout01://回复
			
			// Reply passes the title and body, the sender's name and address, the mail key, and
			// two parallel arrays as long as str_list; index i of each describes one attachment.
			intent = new Intent(MialContentActivity.this, MailReturnActivity.class);
			intent.putExtra("text", "回复");
			intent.putExtra("fromUrl", fromUrl);
			intent.putExtra("title", tv_mail_title.getText());
			intent.putExtra("toName", fromName);
			intent.putExtra("content", content);
			String[] adjunctId = new String[str_list.size()];//要传的附件的id
			String[] adjunctName = new String[str_list.size()];//要传的附件的名称		
			for (int i = 0; i < str_list.size(); i++) {
				adjunctId[i] = str_list.get(i).get("fileGUID");
				adjunctName[i] = str_list.get(i).get("fileName");
			}
			intent.putExtra("file_id", adjunctId);
			intent.putExtra("file_name", adjunctName);
			intent.putExtra("content_url", content_url);
			// The popup is dismissed before the next screen starts, so it is not left showing when
			// the user returns.
			pop.dismiss();
			
			startActivity(intent);
			
			break;
		case R.id.layout02://转发
			
			// Forward passes the same data as reply, built the same way.
			intent = new Intent(MialContentActivity.this, MailTransmitActivity.class);
			intent.putExtra("text", "转发");
			intent.putExtra("fromUrl", fromUrl);
			intent.putExtra("content_url", content_url);
			intent.putExtra("title", tv_mail_title.getText());
			intent.putExtra("toName", fromName);
			intent.putExtra("content", content);
			
			String[] transmitId = new String[str_list.size()];//要传的附件的id
			String[] transmitName = new String[str_list.size()];//要传的附件的名称		
			for (int i = 0; i < str_list.size(); i++) {
				transmitId[i] = str_list.get(i).get("fileGUID");
				transmitName[i] = str_list.get(i).get("fileName");
			}
			intent.putExtra("file_id", transmitId);
			intent.putExtra("file_name", transmitName);
			
			pop.dismiss();
			startActivity(intent);
			
			break;
		default:
			break;
		}
		
	}
	
	
	
}
