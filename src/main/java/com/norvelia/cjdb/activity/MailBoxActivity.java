/*
 * Lists the inbox of the mail Store kept in OAApp, with the newest message first. getData opens
 * INBOX read-only on a worker thread, copies each message's subject, sender and sent date into
 * JSONMailUtlis objects, closes the folder and posts 1003 with the list or 1002 with the
 * exception. myHandler swaps the list into the data the adapter shows. When the list is empty or
 * an error occurs, the loading area stays visible and a tap on it runs getData again.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvelia.adapter.MailsContentAdapter;
import com.norvelia.bean.JSONMailUtlis;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

/**
 * 收件箱: 列出 MyEmail 登录后保存在 OAApp 里的 POP3 Store 的 INBOX 中的邮件 (主题, 发件人,
 * 发送时间), 新的在前. 邮件在工作线程里读取.
 */
public class MailBoxActivity extends Activity implements View.OnClickListener {

	private Button back_button;
	private ListView listView;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;

	/**
	 * The same list instance the adapter was built with. The handler clears and refills it instead
	 * of replacing it, so the adapter keeps showing it.
	 */
	private List<JSONMailUtlis> data = new ArrayList<JSONMailUtlis>();
	private MailsContentAdapter adapter;
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_box);

		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mail_list);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingLayout.setOnClickListener(this);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);
		adapter = new MailsContentAdapter(data, this, R.layout.mailbox_item_up);
		listView.setAdapter(adapter);

		getData();
	}

	/**
	 * 只读打开收件箱, 读出每封邮件的主题, 发件人和发送时间后关闭. 成功发 1003, 出错发 1002.
	 */
	private void getData() {
		// Blocks the retry tap until myHandler has handled this load's result.
		isRequesting = true;
		loadingTextView.setText(R.string.loading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The Store must already be connected by an earlier mail login. A failure
					// here, or on opening the folder, is caught below as 1002.
					Store store = ((OAApp) getApplication()).getStore();
					Folder folder = store.getFolder("INBOX");
					folder.open(Folder.READ_ONLY);
					try {
						javax.mail.Message[] messages = folder.getMessages();
						// Dates use a fixed 24-hour pattern, such as 2020-01-05 14:03:09.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						List<JSONMailUtlis> mails = new ArrayList<JSONMailUtlis>();
						// Walks the folder's messages from the last index down, so with 3 messages
						// the list holds indexes 2, 1, 0 and the last message in the folder comes
						// first.
						for (int i = messages.length - 1; i >= 0; i--) {
							JSONMailUtlis mail = new JSONMailUtlis();
							String subject = messages[i].getSubject();
							mail.setTitle(subject == null ? "" : subject);
							mail.setFromName(getFrom(messages[i].getFrom()));
							mail.setSendData(messages[i].getSentDate() == null ? ""
									: format.format(messages[i].getSentDate()));
							// Only header fields are read. The body is left empty in the list.
							mail.setContent("");
							mails.add(mail);
						}
						msg.what = 1003;
						msg.obj = mails;
					} finally {
						// Closes the folder in finally, even if reading a message throws. The
						// false argument means deleted messages are not expunged.
						folder.close(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1002;
					msg.obj = e;
				}
				// Posted after both success and failure, so isRequesting is always reset by the
				// handler.
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发件人的名字, 没有名字时为地址.
	 */
	private static String getFrom(Address[] from) {
		// Only the first From address is used. A missing or empty array gives "".
		if (from == null || from.length == 0) {
			return "";
		}
		if (from[0] instanceof InternetAddress) {
			InternetAddress address = (InternetAddress) from[0];
			// Prefers the display name. If the address has none, the bare address is returned, and
			// for non-Internet addresses their toString is used.
			if (address.getPersonal() != null) {
				return address.getPersonal();
			}
			return address.getAddress();
		}
		return from[0].toString();
	}

	private final Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1003:
				data.clear();
				data.addAll((List<JSONMailUtlis>) msg.obj);
				adapter.notifyDataSetChanged();
				// With no mail, the loading area stays visible with an "empty" text and no
				// spinner, so it can be tapped to reload.
				if (data.size() == 0) {
					loadingTextView.setText(R.string.screens_mailbox_empty);
					loadingProgressBar.setVisibility(View.GONE);
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
				break;
			case 1002:
				loadingTextView.setText(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				loadingProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			isRequesting = false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.loading_layout:
			// 出错或为空时点击提示重新读取
			if (!isRequesting) {
				getData();
			}
			break;
		default:
			break;
		}
	}

}
