/*
 * Shows the details of one attachment or main document text and lets the user download or preview
 * it. onCreate reads identifiers from the launching Intent, then getData fetches details on a
 * worker thread and posts a result code to myHandler. That handler either swaps the loading layout
 * for the filled-in content or offers a tap-to-reload. Whether instanceGUID or fileGUID is
 * non-empty selects the labels, the request, the download URL and the preview URL. Downloads run
 * on AttachmentDownloadThread, which reports progress and results to downloadHandler; that handler
 * then opens the saved file in an external viewer.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Document;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.thread.AttachmentDownloadThread;
import com.norvelia.utils.DocmentUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.DownloadDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AccessoryTextActivity extends Activity implements View.OnClickListener {
	
	private Button bt_back, btn_download, btn_preview;
	private TextView fileNameTv, fileSizeTv, modifyNameTv, modifyTimeTv, textView2;
	private ClientController controller;
	private ImageView icon;
	private String instanceGUID;
	private String step;
	private String filenumber;
	private String documentrowGUID;
	private String fileGUID;
	private String fileName;
	private String url;
	private String accessory_title;
	private LinearLayout loadingLayout;
	private RelativeLayout contentLayout;
	private TextView loadingTextView, title_textView;
	private ProgressBar loadingProgressBar;
	private final Document document = new Document();
	/**
	 * Set true when a request starts and cleared by myHandler after any result code, so a worker
	 * result arriving after the timeout has been handled is never posted.
	 */
	boolean isRequesting = false;
	private String uploadName, uploadDate, creatorName, createDate;
	private String TAG = "AccessoryTextActivity";
	private DownloadDialog downloadDialog;
	private AttachmentDownloadThread downloadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessory);
		instanceGUID = getIntent().getStringExtra("instanceGUID");
		fileGUID = getIntent().getStringExtra("fileGUID");
		filenumber = getIntent().getStringExtra("filenumber");
		fileName = getIntent().getStringExtra("fileName");
		documentrowGUID = getIntent().getStringExtra("documentrowGUID");
		step = getIntent().getStringExtra("step");
		controller = ClientController.getController(getApplicationContext());
		initViews();
		setListeners();
		getData();
	}

	private void initViews() {
		bt_back = (Button) findViewById(R.id.bt_back);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_preview = (Button) findViewById(R.id.btn_preview);
		icon = (ImageView) findViewById(R.id.icon);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.progressBar);
		loadingTextView.setOnClickListener(this);
		contentLayout.setVisibility(View.INVISIBLE);
		title_textView = (TextView) findViewById(R.id.title_textView);
		fileNameTv = (TextView) findViewById(R.id.textView1);
		fileSizeTv = (TextView) findViewById(R.id.file_size);
		modifyNameTv = (TextView) findViewById(R.id.textView3);
		modifyTimeTv = (TextView) findViewById(R.id.textView4);
		textView2 = (TextView) findViewById(R.id.textView2);
		if (!TextUtils.isEmpty(instanceGUID)) {
			title_textView.setText(getString(R.string.accessory_title_main));
			textView2.setText(getString(R.string.accessory_new_modification));
			btn_preview.setText(getString(R.string.accessory_main_content));
		} else if (!TextUtils.isEmpty(fileGUID)) {
			btn_preview.setText(getString(R.string.accessory_file_content));
			title_textView.setText(getString(R.string.accessory_title_acc));
			textView2.setText(getString(R.string.accessory_new_uploading));
		}
	}

	private void setListeners() {
		bt_back.setOnClickListener(this);
		btn_download.setOnClickListener(this);
		btn_preview.setOnClickListener(this);
	}
	/**
	 * Posts code 1001 to myHandler; getData schedules it 30 seconds after a request starts, and
	 * myHandler removes it as soon as any result code arrives.
	 */
	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);

		}

	};

	/**
	 * 从服务器获取数据
	 */
	private void getData() {
		// Without a network, code 1000 is posted at once; no timeout is scheduled and no thread is
		// started.
		if (NetworkUtils.isNetworkConnected(this)) {

			isRequesting = true;
			myHandler.postDelayed(timeout, 30 * 1000);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						// The one-second pause counts toward the 30-second timeout scheduled
						// above.
						Thread.sleep(1000);
						final SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
						final String userGUID = preferences.getString("userGUID", "");
						String result = null;
						// instanceGUID wins when both identifiers are set; getFileDetail gets 0
						// for main text and 1 for an attachment, while an attachment with a
						// filenumber uses getDownloadFile instead.
						if (!TextUtils.isEmpty(instanceGUID)) {
							result = HttpService.getFileDetail(instanceGUID, 0);
						} else if (!TextUtils.isEmpty(fileGUID)) {

							if (!TextUtils.isEmpty(filenumber)) {// 直接下载
								result = HttpService.getDownloadFile(fileGUID, filenumber);
							} else {// 获取文档信息
								result = HttpService.getFileDetail(fileGUID, 1);
							}
						}
						// A "file" object is read in preference to "document", where documentTitle
						// becomes the file name; if neither is present, the fields keep their
						// earlier values and the load still counts as successful (1003).
						if (result != null) {
							JSONObject json = new JSONObject(result);
							JSONObject fileJson = JsonUtils.getJSONObject(json, "file");
							JSONObject documentObj = JsonUtils.getJSONObject(json, "document");
							if (fileJson != null) {
								fileName = JsonUtils.getJSONString(fileJson, "fileName");
								creatorName = JsonUtils.getJSONString(fileJson, "creatorName");
								createDate = JsonUtils.getJSONString(fileJson, "createDate");
							} else if (documentObj != null) {
								fileName = JsonUtils.getJSONString(documentObj, "documentTitle");
								createDate = JsonUtils.getJSONString(documentObj, "createDate");
								creatorName = JsonUtils.getJSONString(documentObj, "creatorName");
							}

							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// If the timeout message was already handled, isRequesting is false and this
					// late result is dropped.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}

				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Picks the icon by substring, and the first matching branch wins: "scan.doc.pdf" gets the
	 * Word icon, and a null name is treated as "" and falls to the last branch.
	 */
	private void dataToView() {

		fileNameTv.setText(fileName);
		fileSizeTv.setVisibility(View.GONE);
		modifyNameTv.setText(creatorName);
		modifyTimeTv.setText(createDate);
		String fileName = this.fileName == null ? "" : this.fileName;
		if (fileName.contains(".docx") || fileName.contains(".doc")) {
			icon.setImageResource(R.drawable.icon_particulars_word);
		} else if (fileName.contains(".pdf")) {
			icon.setImageResource(R.drawable.icon_particulars_pdf);
		} else if (fileName.contains(".pptx") || fileName.contains(".ppt")) {
			icon.setImageResource(R.drawable.icon_particulars_ppt);
		} else if (fileName.contains(".html")) {
			icon.setImageResource(R.drawable.icon_particulars_unknow_format);
		} else if (fileName.contains(".txt")) {
			icon.setImageResource(R.drawable.icon_particulars_txt);
		} else if (fileName.contains(".xlsx") || fileName.contains(".xls")) {
			icon.setImageResource(R.drawable.icon_excel);
		} else {
			if (!TextUtils.isEmpty(instanceGUID)) {// 主文未知格式时按 word 显示
				icon.setImageResource(R.drawable.icon_particulars_word);
			} else {
				icon.setImageResource(R.drawable.icon_particulars_unknow_format);
			}
		}

	}
	/**
	 * Overrides dispatchMessage so that posted Runnables, such as timeout, still run through
	 * super. The callback check then stops them from being treated as result codes, which would
	 * cancel the timeout and clear isRequesting.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() != null) {
				return;
			}
			// Any result code cancels the pending timeout, so a finished request cannot later be
			// reported as timed out.
			removeCallbacks(timeout);
			switch (msg.what) {
				case 1000:// 1000网络不畅
					loadingTextView.setText(R.string.click_reload);
					loadingProgressBar.setVisibility(View.GONE);
					toastInfo(getString(R.string.network_poor));
					break;
				case 1001:// 超时
					loadingTextView.setText(R.string.click_reload);
					loadingProgressBar.setVisibility(View.GONE);
					if (isRequesting) {
						toastInfo(getString(R.string.connection_timeout));
					}
					break;
				case 1002: // 请求异常
					loadingTextView.setText(R.string.click_reload);
					loadingProgressBar.setVisibility(View.GONE);

					toastInfo(getString(R.string.contection_excption) + ((Exception) msg.obj).getMessage());
					break;
				case 1003: // 加载成功
					loadingLayout.setVisibility(View.GONE);
					dataToView();
					contentLayout.setVisibility(View.VISIBLE);
					break;
				case 1004:// 加载失败
					loadingTextView.setText(R.string.click_reload);
					loadingProgressBar.setVisibility(View.GONE);
					toastInfo((String) msg.obj);
					break;
			}
			// Cleared after every code; this is why the 1001 toast shows only while a request is
			// outstanding.
			isRequesting = false;
		}
	};


	private void toastInfo(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.btn_download:
				// Unlike initViews and getData, download and preview check fileGUID before
				// instanceGUID.
				if (!TextUtils.isEmpty(fileGUID)) {// 附件文件下载
					try {
						String url = "http://" + Globals.server() + "/mobile/office.do?method=downloadFile&fileGUID="
								+ URLEncoder.encode(fileGUID, "UTF-8");
						download(url, fileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						toastInfo(e.toString());
					}
				} else if (!TextUtils.isEmpty(instanceGUID)) {// 主文下载
					try {
						String url = "http://" + Globals.server() + "/mobile/office.do?method=downloadDocument&instanceGUID="
								+ URLEncoder.encode(instanceGUID, "UTF-8");
						download(url, fileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						toastInfo(e.toString());
					}
				}

				break;
			case R.id.btn_preview:
				if (!TextUtils.isEmpty(fileGUID)) {// 附件文件在线预览
					// With a filenumber, the fileguid parameter is the two encoded values joined
					// by "_". For example, "abc" and "2" give fileguid=abc_2. The session id from
					// HttpUtils is appended so the preview page runs in the same server session.
					if (!TextUtils.isEmpty(filenumber)) {
						try {
							String url = "http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="
									+ URLEncoder.encode(fileGUID, "UTF-8") + "_"
									+ URLEncoder.encode(filenumber, "UTF-8") + "&JSESSIONID="
									+ URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
							controller.gotoFileViewPreview(this, url, fileName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						try {
							String url = "http://" + Globals.server() + "/moa/utils/offices/attachment.html?fileguid="
									+ URLEncoder.encode(fileGUID, "UTF-8") + "&JSESSIONID="
									+ URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
							controller.gotoFileViewPreview(this, url, fileName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				} else if (!TextUtils.isEmpty(instanceGUID)) {// 主正文在线预览
					try {
						// The main-text preview also sends documentrowGUID and step from the
						// launching Intent, and passes an empty title to the viewer.
						String url = "http://" + Globals.server() + "/moa/utils/offices/maintext.html?instanceGUID="
								+ URLEncoder.encode(instanceGUID, "UTF-8") + "&DocumentRowGUID="
								+ URLEncoder.encode(documentrowGUID, "UTF-8") + "&step="
								+ URLEncoder.encode(step, "UTF-8") + "&JSESSIONID="
								+ URLEncoder.encode(HttpUtils.JSESSIONID, "UTF-8");
						controller.gotoFileViewPreview(this, url, "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			// Tapping the loading text resets it to the loading state and starts a fresh request.
			case R.id.textView:
				loadingTextView.setText(R.string.loading);
				loadingProgressBar.setVisibility(View.VISIBLE);
				getData();
				break;
		}

	}

	/**
	 * 从服务器下载
	 */
	private void download(String url, String fileName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory() + "/OADownload/";
			File file = new File(path + fileName);
			if (TextUtils.isEmpty(fileName) || !isInsideDirectory(new File(path), file)) {
				toastInfo(getString(R.string.loading_fail));
				return;
			}
			if (file.exists()) {
				Message msg = new Message();
				msg.what = 8007;
				msg.obj = file;
				downloadHandler.sendMessage(msg);
			} else {
				getDownloadProgressDialog();
				downloadThread = new AttachmentDownloadThread(url, fileName, downloadHandler);
				downloadThread.start();
			}
		} else {
			toastInfo(getString(R.string.no_sdcard));
		}
	}

	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps "/OADownload2/x"
	 * from passing as inside "/OADownload". For example, "OADownload/../a.txt" becomes "…/a.txt",
	 * which fails the prefix check; an IOException also yields false.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Touching outside the dialog does not close it; cancelling it (for example, with back) stops
	 * and forgets the running download thread.
	 */
	private void getDownloadProgressDialog() {
		downloadDialog = new DownloadDialog(this);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadThread != null) {
					downloadThread.stopDownload();
					downloadThread = null;
				}
			}
		});
		downloadDialog.show();
	}

	/**
	 * Handles progress (8006, with arg1 and arg2 passed to the dialog), failure (8008, with a
	 * String reason) and completion (8007, with the saved File). download() also sends 8007 for an
	 * already-saved file, when no dialog exists, hence the null checks.
	 */
	private final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 8006: // 文件下载中
					if (downloadDialog != null) {
						downloadDialog.setProgress(msg.arg1, msg.arg2);
					}
					break;
				case 8008: // 下载失败
					downloadThread = null;
					if (downloadDialog != null) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					toastInfo("下载失败：" + (String) msg.obj);
					break;
				case 8007: // 文件下载完毕
					if (downloadDialog != null) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					downloadThread = null;
					String savePath = ((File) msg.obj).getAbsolutePath();
					// If no installed app accepts the intent, startActivity throws and the user is
					// told to install an Office app instead.
					Intent intent_open = DocmentUtils.getOpenFileIntent(savePath);
					try {
						startActivity(intent_open);
					} catch (Exception e) {
						e.printStackTrace();
						toastInfo("无法打开此类型文件，请先下载第三方Office应用！");
					}
					break;
			}
		}
	};
}
