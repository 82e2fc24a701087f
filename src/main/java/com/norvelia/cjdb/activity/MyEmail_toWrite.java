/*
 * Lets the user write a message to one or more chosen contacts and send it with MailService on a
 * background thread. Recipients come back from the contact picker (request code 4) as a
 * comma-joined id string kept in otheruserguid, and their names are shown in the recipient field.
 * Files come back from the file picker (request code 7); each one gets a row view and a map entry
 * in files at the same index. Sending reads the address, title and body through getData, posts
 * them with the stored user GUID, and passes the JSON reply to the UI thread through myHandler,
 * which shows a toast and closes the screen on success.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.MailService;
import com.norvelia.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyEmail_toWrite extends Activity implements View.OnClickListener {
	private Intent intent;
	private ImageView iv_mymail_01;
	private TextView iv_mymail_02;
	private ClientController controller;
	private EditText et_mail_title;
	private EditText et_mail_data;
	private TextView tv_subject;
	private ImageView iv_add_addressee;
	private LinearLayout ll_add_files;
	private Context mContext = null;
	/**
	 * Comma-joined contact ids from the last confirmed selection, for example ids 12 and 34 give
	 * "12,34". It stays null until a selection arrives, and while it is null getData returns null.
	 */
	private String otheruserguid;
	private TextView et_mail_tomail;
	private RelativeLayout rl_add_people;
	private TextView tv_add_files;
	private List<Contact> list;
	private LinearLayout ll_layout;

	private RelativeLayout rl_add_file;

	private String otherusername = "";

	/**
	 * Count of attachments ever added, used to give each new row the id 10010 + index. It is never
	 * decreased when an attachment is deleted, so row ids stay distinct and keep matching
	 * positions in files.
	 */
	private int file_size = 0;

	/**
	 * Each entry holds "filePath" and "fileName". Deleting sets an entry to null instead of
	 * removing it, so each index keeps matching its row's id offset and tag.
	 */
	private List<Map<String, String>> files = new ArrayList<Map<String, String>>();

	/**
	 * Runs on the thread that created the activity, so the send thread posts here to touch the UI.
	 * 1003 means the server reported success and 1002 means failure.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1002:
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1003:
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 8009:
				Toast.makeText(getApplicationContext(), "请先选择转发账号", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myemail_towrite);
		this.controller = ClientController.getController(this.getApplicationContext());
		this.init();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void init() {
		this.iv_add_addressee = (ImageView) this.findViewById(R.id.iv_add_addressee);
		this.rl_add_people = (RelativeLayout) this.findViewById(R.id.rl_add_people);
		this.rl_add_people.setOnClickListener(this);
		this.tv_add_files = (TextView) this.findViewById(R.id.tv_add_files);
		this.ll_layout = (LinearLayout) this.findViewById(R.id.ll_layout);
		this.rl_add_file = (RelativeLayout) this.findViewById(R.id.rl_add_file);
		this.rl_add_file.setOnClickListener(this);
		this.et_mail_tomail = (TextView) this.findViewById(R.id.et_mail_tomail);
		this.et_mail_tomail.setOnClickListener(this);
		this.et_mail_title = (EditText) this.findViewById(R.id.et_mail_title);
		this.et_mail_data = (EditText) this.findViewById(R.id.et_mail_data);
		this.iv_mymail_01 = (ImageView) this.findViewById(R.id.iv_mymail_01);
		this.iv_mymail_01.setOnClickListener(this);
		this.iv_mymail_02 = (TextView) this.findViewById(R.id.iv_mymail_02);
		this.iv_mymail_02.setOnClickListener(this);
		this.ll_add_files = (LinearLayout) this.findViewById(R.id.ll_add_files);
		this.ll_add_files.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.iv_mymail_01:
			finish();
			break;
		case R.id.iv_mymail_02:
			final String[] mail = this.getData();
			// The sender identity is the GUID saved under "userGUID" in the "config" preferences.
			// It is sent as "" when no GUID has been saved.
			final String fromURL = this.getSharedPreferences("config", 0).getString("userGUID", "");
			if (mail != null) {
				// The post runs on its own thread so the network call stays off the UI thread.
				// Only the Message goes back, through myHandler.
				new Thread() {
					@Override
					public void run() {
						final Message msg = new Message();
						String result;
						try {
							result = MailService.postMail(mail[0], mail[1], mail[2], fromURL);
							if (result != null) {
								// The reply must be JSON whose "isSuccess" string is "true". A
								// missing key throws and is caught below, which sets msg.what to 1002.
								final String rowGUID = new JSONObject(result).getString("isSuccess");
								if ("true".equals(rowGUID)) {
									msg.what = 1003;
								} else {
									msg.what = 1002;
								}
							}
						} catch (final Exception e) {
							e.printStackTrace();
							msg.what = 1002;
						}
						// Always posted, even when the result was null; in that case what is 0.
						MyEmail_toWrite.this.myHandler.sendMessage(msg);
					}
				}.start();
			} else {
				Toast.makeText(getApplicationContext(), "不能有內容为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_add_people:
			final ArrayList<Contact> tempList = new ArrayList<Contact>();
			// onActivityResult reads the result under request code 4, with the chosen contacts in
			// the "selects" extra.
			this.controller.goContactSelectActivity(this, null, "0", "1", tempList);
			break;
		case R.id.rl_add_file:
			// onActivityResult treats request code 7 as a picked file.
			this.controller.goFileSelect(this);
			break;
		}
	}

	/**
	 * Returns {address, title, body} in the order onClick passes them to postMail.
	 * getText().toString() gives an empty string when nothing was typed, so in practice null comes
	 * back only while no recipient has been chosen.
	 */
	private String[] getData() {
		final String data = this.et_mail_data.getText().toString();
		final String title = this.et_mail_title.getText().toString();
		final String address = this.otheruserguid;
		if ((data == null) || (title == null) || (address == null)) {
			return null;
		}
		return new String[] { address, title, data };
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches below run only for RESULT_OK, so a cancelled picker leaves recipients and
		// attachments unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 7) {
				final Uri fileUri = data.getData();
				// FileUtils turns the content Uri into a path, and the displayed name is taken
				// from that path.
				final String filePath = FileUtils.getPath(this, fileUri);
				// 2.取得文件名
				final String fileName = FileUtils.getFileName(filePath);
				// 3.取得之后给以选择文件的UI
				final Map<String, String> map = new HashMap<String, String>();
				map.put("filePath", filePath);
				map.put("fileName", fileName);
				this.files.add(map);
				final LinearLayout ll = new LinearLayout(this.getApplicationContext());
				// 设置id
				ll.setId(10010 + this.file_size);
				// 当前附件的在集合中的位置
				ll.setTag(this.file_size);
				this.file_size = this.file_size + 1;
				// 设置横纵向
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 设置边距
				lp.setMargins(20, 10, 20, 10);
				ll.setLayoutParams(lp);
				// 添加图片
				final ImageView iv = new ImageView(this.getApplicationContext());
				// getBitmap picks the icon from the file name's ending.
				iv.setImageBitmap(this.getBitmap(fileName));
				ll.addView(iv);
				// 添加文件名
				final TextView tv = new TextView(this.getApplicationContext());
				tv.setText(fileName);
				tv.setSingleLine();// 限定此文件名占一行
				tv.setEllipsize(TextUtils.TruncateAt.END);// 超过长度
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.BOTTOM;
				lp.setMargins(0, 0, 20, 0);// 设置边距
				tv.setLayoutParams(lp);
				ll.addView(tv);
				this.tv_add_files.setText(R.string.mail_file);
				// 4.把ll添加到父类容器中
				this.ll_layout.addView(ll);
				// 5.给ll添加点击状态，弹出对话框
				this.file_Listener();
			}
			switch (requestCode) {
			case 4:
				if (resultCode == RESULT_OK) {
					final ArrayList<Contact> tempList = (ArrayList<Contact>) data.getSerializableExtra("selects");
					if ((tempList != null) && (tempList.size() > 0)) {
						// 只有重新选择收件人时才清空原收件人
						// Cleared before the loop below appends, so a new selection replaces the old one
						// instead of extending it.
						this.otheruserguid = "";
						this.otherusername = "";
						for (final Contact contact : tempList) {
							// For contacts with ids 12 and 34 the loop builds "12,34,", and the
							// substring below trims the trailing comma to give "12,34". Names are
							// joined the same way for display.
							this.otheruserguid = this.otheruserguid + contact.getId() + ",";
							this.otherusername = this.otherusername + contact.getNickName() + ",";
						}
						if (tempList.size() > 0) {
							this.otheruserguid = this.otheruserguid.substring(0, this.otheruserguid.length() - 1);
							this.otherusername = this.otherusername.substring(0, this.otherusername.length() - 1);
						}
						this.et_mail_tomail.setText(this.otherusername);
					}
				}
				break;
			}
		}
	}

	// 多布局监听
	public void file_Listener() {
		// Rebinds every row, not only the new one, walking indices 0 to files.size()-1. A deleted
		// entry is null in files, but its row stays in the layout as GONE, so findViewById still
		// finds it.
		for (int i = 0; i < this.files.size(); i++) {
			final LinearLayout ll = (LinearLayout) this.findViewById(10010 + i);
			ll.setTag(i);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The tag equals the loop index, which is also the row's position in files.
					final int j = (Integer) view.getTag();
					MyEmail_toWrite.this.editCommentDialg(j, ll);
				}
			});
		}
	}

	/**
	 * 附件操作的提示框
	 * 
	 * @param position
	 */
	private void editCommentDialg(final int position, final LinearLayout ll) {
		// Offers delete and cancel for one attachment. tv_message deletes the attachment and
		// tv_message2 only dismisses the dialog.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.do_deldialog);
		final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		final TextView tv_del = (TextView) dialog.findViewById(R.id.tv_message);
		final TextView tv_Edit = (TextView) dialog.findViewById(R.id.tv_message2);
		tv_title.setText(R.string.options);
		tv_Edit.setText(this.getString(R.string.abolish));
		tv_del.setText(this.getString(R.string.delete));
		tv_Edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("files=", "" + MyEmail_toWrite.this.files);
				// Sets the slot to null instead of removing it, so later rows keep indices and ids
				// that match their entries.
				MyEmail_toWrite.this.files.set(position, null);
				ll.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 删除文件的对话框
	 * 
	 * @param position
	 * @param ll
	 */
	private void deleteFile(final int position, final LinearLayout ll) {
		// A confirm-first dialog with the same effect as the delete choice in editCommentDialg:
		// the slot in files becomes null and the row is hidden.
		final Dialog dlog = new Dialog(this, R.style.MyDialogStyle);
		dlog.setContentView(R.layout.alterdialog);
		final Button bt_ok = (Button) dlog.findViewById(R.id.bt_ok);
		final Button bt_no = (Button) dlog.findViewById(R.id.bt_no);
		final TextView tv = (TextView) dlog.findViewById(R.id.tv_join);
		tv.setText("是否删除?");
		bt_ok.setText("删除");
		bt_no.setText("取消");
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MyEmail_toWrite.this.files.set(position, null);
				ll.setVisibility(View.GONE);
				dlog.dismiss();
			}
		});
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dlog.dismiss();
			}
		});
		dlog.show();
	}

	private void toastInfo(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Matches the end of the name case-sensitively, so "a.PDF" gets the unknown icon while
	 * "b.docx" matches "docx" and gets the Word icon.
	 */
	private Bitmap getBitmap(final String fileName) {
		Bitmap bm;
		if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_word);
		} else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_excel);
		} else if (fileName.endsWith("txt")) {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_txt);
		} else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_ppt);
		} else if (fileName.endsWith("pdf")) {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_pdf);
		} else {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.f_unknow);
		}
		return bm;
	}

}
