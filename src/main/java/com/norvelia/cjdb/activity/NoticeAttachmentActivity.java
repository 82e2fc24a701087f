/*
 * Shows one attachment passed in as a serialized extra and lets the user download it, preview it
 * as a server-rendered page, or forward it. onCreate reads the attachment first, then fills the
 * views from it and wires the clicks. A download click opens a progress dialog and then starts a
 * DownloadThread, which reports back through onDownloadProgress and onDownloadFinish. The dialog
 * field links these steps and is set to null on finish or cancel, so later callbacks do nothing.
 * The right button opens a two-item menu whose result comes back in onActivityResult under request
 * code 0.
 */
package com.norvelia.cjdb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.thread.DownloadThread;
import com.norvelia.utils.LogUtils;
import com.norvelia.widget.DownloadDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NoticeAttachmentActivity  extends BaseNotifActivity implements
		View.OnClickListener,DownloadThread.OnDownloadListener{

	private static String TAG="FileDetailActivity";
	private Button backBtn, rightBtn,button01,button02;
	private TextView file_tiem,file_name,file_size;
	private ImageView fill_imag,file_icon;
	/**
	 * Attachment from the "attachment" intent extra; initViews and every click handler read it, so
	 * it must be set before initViews runs.
	 */
	private Attachment list;

	private ClientController controller;
	/**
	 * Set on each download click and cleared when the dialog is cancelled, so the cancel listener
	 * has a thread to stop.
	 */
	private DownloadThread downloadThread;
	private String id;
	/**
	 * Non-null only while a download's dialog is showing; the progress and finish callbacks check
	 * it for null before using it.
	 */
	private DownloadDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_attachment);
		OAApp.getInstance().addActivity(this);
		// Must come before initViews, which reads the name, size, uploader and time from this
		// object.
		list = (Attachment) getIntent().getSerializableExtra("attachment");
		initViews();
		setListener();
		controller = ClientController.getController(getApplicationContext());
	}

	private void initViews() {
		file_tiem = (TextView) findViewById(R.id.file_tiem);
		fill_imag = (ImageView) findViewById(R.id.fill_imag);
		backBtn = (Button) findViewById(R.id.back_button);
		rightBtn = (Button) findViewById(R.id.right_button);
		file_icon=(ImageView) findViewById(R.id.file_icon);
		file_name=(TextView) findViewById(R.id.file_name);
		file_size=(TextView) findViewById(R.id.file_size);
		button01=(Button) findViewById(R.id.button01);
		button02=(Button) findViewById(R.id.button02);
		fill_imag.setImageBitmap(getBitmap(list.getFileName()));
		file_name.setText(list.getFileName());
		// getNumber must hold a decimal byte count; Long.parseLong throws NumberFormatException on
		// null or non-numeric text. The uploader name is appended after the size.
		file_size.setText(bytes2kb(Long.parseLong(list.getNumber())) + " 上传人: "
				+ list.getCreater());
		file_tiem.setText(list.getCreateTime());
	}

	private void setListener() {
		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes; repeats from a held key are ignored.
		// The event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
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
		case R.id.right_button:
			ArrayList<String> items = new ArrayList<String>();
			items.add("转发给他人");
			items.add("邮件转发");
			// Request code 0 routes the menu's result to the first case in onActivityResult.
			controller.gotoListMenuActivity(this, items, 0);
			break;
		case R.id.button01:
			// The dialog is created before the thread starts, so the first progress callback
			// already has a dialog to update.
			getDownloadProgressDialog();
			// Downloads from DOWNLOAD_ADDRESS plus the file GUID into FILE_SAVEPATH under the
			// attachment's own file name; this activity receives the progress and finish
			// callbacks.
			downloadThread = new DownloadThread(this,Globals.DOWNLOAD_ADDRESS+list.getFileGUID(),Globals.FILE_SAVEPATH,list.getFileName(),false,this);
			downloadThread.start();
			break;
		case R.id.button02:
			try {
				// The GUID is URL-encoded and sent twice, as fileid and as id. Every Java platform
				// must support UTF-8, so the catch below does not run in practice.
				String url ="http://" + Globals.server() + "/moa/utils/offices/attachview.html?appid=100103&" +
						"fileid="+URLEncoder.encode(list.getFileGUID(),"UTF-8")+"&pageno=1&propkey=10010303&id="
						+URLEncoder.encode(list.getFileGUID(),"UTF-8");
				Log.e("NoticeAttachmentActivity", "NoticeAttachmentActivity="+url);
			controller.gotoFileViewPreview(this,url,list.getFileName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// result of the forward menu opened from the right button
			switch (resultCode) {
			// Result code 0 opens contact selection with an empty preselected list, and 1 opens
			// the email compose screen; other codes are ignored.
			case 0:
				ArrayList<Contact> tempList = new ArrayList<Contact>();
                ClientController.getController(getApplicationContext()).goContactSelectActivity(this, "转发给他人", "0", true, tempList);
				break;
			case 1:
				Intent intent = new Intent(this,MyEmail_toWrite.class);
				startActivity(intent);
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDownloadProgress(int totalSize, int dowloadSize) {
		// Null once the dialog has been cancelled or dismissed, so late progress reports are
		// dropped.
		if(downloadDialog!=null){
			downloadDialog.setProgress(totalSize, dowloadSize);
		}
	}
	@Override
	public void onDownloadFinish(File file) {
		LogUtils.d(TAG, "onDownloadFinish");
		if(downloadDialog!=null){
			downloadDialog.dismiss();
			downloadDialog=null;
		}
	}
	private void getDownloadProgressDialog() {
		downloadDialog = new DownloadDialog(this);
		// A touch outside the dialog does not cancel it; a cancel through the dialog stops the
		// download.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Stops the running thread and clears both fields, so onDownloadProgress and
				// onDownloadFinish ignore anything the thread still reports.
				if(downloadThread!=null){
					downloadThread.cancel();
					downloadThread = null;
				}
				downloadDialog = null;
			}
		});
		downloadDialog.show();
	}


	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses MB when the size, rounded up to two decimals, is above 1 MB; otherwise it uses KB. For
	 * 1,572,864 bytes, 1.50 > 1 gives "1.5MB". Exactly 1,048,576 bytes gives 1.00, which is not
	 * above 1, so the result is "1024.0KB". For 500 bytes, 500/1024 = 0.488…, which rounds up to
	 * "0.49KB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize
				.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}
	/**
	 * Picks an icon by the end of the name. The match is case-sensitive, so "REPORT.PDF" gets the
	 * unknown-format icon. Both "doc" and "docx" are tested because endsWith("doc") does not match
	 * ".docx".
	 */
	private Bitmap getBitmap(String fileName) {
		Bitmap bm;
		if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_particulars_word);
		} else if (fileName.endsWith("txt")) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_particulars_txt);
		} else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_particulars_ppt);
		} else if (fileName.endsWith("pdf")) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_particulars_pdf);
		} else {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_particulars_unknow_format);
		}
		return bm;
	}
}
