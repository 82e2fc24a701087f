/*
 * Shows one file from either a message item or a shared attachment passed in the launching intent,
 * and lets the user open it locally, download it or preview it online. Every branch picks its
 * source the same way: the MsgItem extra when it is non-null, otherwise the Attachment_share
 * extra. Button one opens an existing local copy or else starts a DownloadThread behind a progress
 * dialog. This activity is that thread's listener, so onDownloadProgress feeds the dialog and
 * onDownloadFinish dismisses it, stores the path (message case only) and opens the file. Button
 * two builds a preview URL carrying the session id and hands it to the ClientController.
 */
package com.norvelia.cjdb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.MsgItem;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.db.MessageDB;
import com.norvelia.service.ClientController;
import com.norvelia.thread.DownloadThread;
import com.norvelia.utils.CommonUtils;
import com.norvelia.utils.DocmentUtils;
import com.norvelia.utils.FileUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.widget.DownloadDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文件详情页面
 */
public class FileDetailActivity extends BaseNotifActivity implements
		View.OnClickListener, DownloadThread.OnDownloadListener {
	private static String TAG = FileDetailActivity.class.getSimpleName();
	private Button backBtn;
	private ImageView file_icon;
	private TextView file_name, file_size;
	private Button button01, button02;
	/**
	 * Passed with the message's mid to MessageDB.updateFilePath when a download finishes.
	 */
	private String id;
	private MsgItem item;
	/**
	 * Read only when item is null.
	 */
	private Attachment_share attachmentItem;

	/**
	 * The dialog and thread are shared by onClick, the download callbacks and the cancel listener,
	 * which null them so later callbacks skip them.
	 */
	private DownloadDialog downloadDialog;
	private DownloadThread downloadThread;
	private ClientController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_detail);
		OAApp.getInstance().addActivity(this);
		id = getIntent().getStringExtra("id");
		item = (MsgItem) getIntent().getSerializableExtra("MsgItem");
		attachmentItem = (Attachment_share) getIntent().getSerializableExtra(
				"Attachment_share");
		initViews();
		setListener();
		// Used only by button two to open the online preview.
		controller = ClientController
				.getController(getApplicationContext());
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_button);
		file_icon = (ImageView) findViewById(R.id.file_icon);
		file_name = (TextView) findViewById(R.id.file_name);
		file_size = (TextView) findViewById(R.id.file_size);
		button01 = (Button) findViewById(R.id.button01);
		button02 = (Button) findViewById(R.id.button02);
		if (item != null) {
			file_name.setText(item.getFileName());
			file_size.setText(FileUtils.getFileSizeString(item.getFileSize()));
			file_icon.setImageResource(CommonUtils.getFileIconId(item
					.getFileName()));
			// In the message case the local path comes from the item, and the label switches to
			// open only if that file still exists on disk; otherwise the layout's own label stays.
			if (!TextUtils.isEmpty(item.getFilePath())) {
				File file = new File(item.getFilePath());
				if (file.exists()) {
					button01.setText(getString(R.string.open));
				}
			}
		} else {
			file_name.setText(attachmentItem.getFileName());
			file_size.setText(FileUtils.getFileSizeString(attachmentItem
					.getFileSize()));
			file_icon.setImageResource(CommonUtils.getFileIconId(attachmentItem
					.getFileName()));
			// The attachment carries no path, so its local copy is looked up as the save directory
			// plus the file name.
			File file = new File(Globals.FILE_SAVEPATH
					+ attachmentItem.getFileName());
			if (file.exists()) {
				button01.setText(getString(R.string.open));
			}
		}
	}

	private void setListener() {
		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check ignores auto-repeats of a held key; unlike the on-screen back
		// button, this path sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish(); // 返回上一个场景
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.button01:
			if (item != null) {
				// Same existence test as initViews, so the label and the action agree.
				if (!TextUtils.isEmpty(item.getFilePath())&& new File(item.getFilePath()).exists()) {
						try {
							// Any exception here, such as no app being able to handle the intent,
							// becomes a toast asking the user to install one.
							Intent it = DocmentUtils.getOpenFileIntent(item.getFilePath());
							startActivity(it);
						} catch (Exception e) {
							showToast(getString(R.string.please_install_open_app));
							e.printStackTrace();
						}

				} else {
					// The dialog is created before the thread starts so the first progress
					// callback already finds it; the file id forms the download URL and the file
					// name the saved name.
					getDownloadProgressDialog();
					downloadThread = new DownloadThread(this,
							"http://" + Globals.server2() + "/fxspt/files/download/" + item.getFileId(),
							Globals.FILE_SAVEPATH, item.getFileName(), false,
							this);
					downloadThread.start();
				}
			} else {
				File file = new File(Globals.FILE_SAVEPATH
						+ attachmentItem.getFileName());
				if (file.exists()) {
					try {
						Intent it = DocmentUtils.getOpenFileIntent(Globals.FILE_SAVEPATH
						+ attachmentItem.getFileName());
						startActivity(it);
					} catch (Exception e) {
						showToast(getString(R.string.please_install_open_app));
						e.printStackTrace();
					}

				} else {
					getDownloadProgressDialog();
					downloadThread = new DownloadThread(this,
							"http://" + Globals.server2() + "/fxspt/files/download/" + attachmentItem.getFileId(),
							Globals.FILE_SAVEPATH,
							attachmentItem.getFileName(), false, this);
					downloadThread.start();
				}
			}
			break;
		case R.id.button02:
			if (item != null) {
				try {
					// Message items use the Attachment_share.html page and attachments use
					// Attachment.html; both pass the file id and session id as UTF-8 URL-encoded
					// query parameters.
					String url = "http://" + Globals.server2() + "/moa/utils/offices/Attachment_share.html"
							+ "?fileguid="
							+ URLEncoder
									.encode(item.getFileId(), "UTF-8")
							+ "&JSESSIONID="
							+ URLEncoder.encode(
									HttpUtils.JSESSIONID2,
									"UTF-8");
					controller.goOnlinePreviewAcitivity(this, url,
							item.getFileName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String url = "http://" + Globals.server2() + "/moa/utils/offices/Attachment.html"
							+ "?fileguid="
							+ URLEncoder
									.encode(attachmentItem.getFileId(), "UTF-8")
							+ "&JSESSIONID="
							+ URLEncoder.encode(
									HttpUtils.JSESSIONID2,
									"UTF-8");
					controller.goOnlinePreviewAcitivity(this, url,
							attachmentItem.getFileName());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/** 文件下载完成 */
	@Override
	public void onDownloadFinish(File file) {
		LogUtils.d(TAG, "onDownloadFinish");
		// The dialog is already null if the user cancelled it.
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		if (item != null) {
			if (file != null && file.exists()) {
				button01.setText(getString(R.string.open));
				// Saving the absolute path under id and mid lets the next visit show open instead
				// of downloading again.
				MessageDB db = new MessageDB(this);
				item.setFilePath(file.getAbsolutePath());
				db.updateFilePath(id, item.getMid(), item.getFilePath());
				try {
					Intent it = DocmentUtils.getOpenFileIntent(item.getFilePath());
					startActivity(it);
				} catch (Exception e) {
					showToast(getString(R.string.please_install_open_app));
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.download_error));
			}
		} else {
			if (file != null && file.exists()) {
				button01.setText(getString(R.string.open));
				try {
					// The attachment is opened by its rebuilt save path rather than by the file
					// argument.
					Intent it = DocmentUtils.getOpenFileIntent(Globals.FILE_SAVEPATH
							+ attachmentItem.getFileName());
					startActivity(it);
				} catch (Exception e) {
					showToast(getString(R.string.please_install_open_app));
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.download_error));
			}
		}
	}

	@Override
	public void onDownloadProgress(int totalSize, int dowloadSize) {
		// The total comes from the bean's file size, not from totalSize; for a 2048-byte item with
		// 1024 bytes read, the dialog gets 2048 and 1024.
		if (downloadDialog != null) {
			if (item != null) {
				// The int cast narrows the item's size, so values above Integer.MAX_VALUE do not
				// keep their value.
				downloadDialog.setProgress((int) item.getFileSize(),
						dowloadSize);
			} else {
				downloadDialog.setProgress(
						attachmentItem.getFileSize(), dowloadSize);
			}
		}
	}

	private void getDownloadProgressDialog() {
		downloadDialog = new DownloadDialog(this);
		// Touches outside the dialog are ignored; only a cancel, such as the back key, reaches the
		// listener.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadThread != null) {
					// Stopping and clearing the thread lets a later click start a fresh download.
					downloadThread.cancel();
					downloadThread = null;
				}
				downloadDialog = null;
			}
		});
		downloadDialog.show();
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG)
				.show();
	}
}
