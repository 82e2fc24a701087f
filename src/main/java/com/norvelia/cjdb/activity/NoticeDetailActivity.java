/*
 * Loads one notice named by the "id" extra: a background thread fetches its attachment list, and
 * the notice page is then shown in a WebView. The worker thread and a 30-second timeout both
 * report to myHandler by message code. The first result message handled cancels the timeout and
 * clears isRequesting, which keeps the other from being shown. On success (1003), dataToView sets
 * url and fills the attachment fragment, and only then does initWebView load that url with the
 * session cookie. The other codes replace the loading spinner with a reload prompt and show a
 * toast.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Attachment;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.fragment.AttachmentFragment;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.test.TestData;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button back_button;
	private TextView text_title;
	private String url;
	private LinearLayout contentLayout;
	private WebView webView_in;
	private Intent intent;
	private WebSettings settings;
	private ClientController controller;
	private LinearLayout attachment_layou

	;
	private LinearLayout to_loading_expand;
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;
	private String type;
	/**
	 * Holds the "size" string of the last parsed file; a non-null value makes dataToView show the
	 * attachment area.
	 */
	private String filenumber;
	private String time;
	private String title;
	private String userGUID;
	private boolean isReloading = false;
	private boolean isShow = true;
	private String TAG = "ActivityInfromDetail";
	/**
	 * Notice id from the "id" intent extra, used both for the attachment request and for the page
	 * url.
	 */
	private String CurrentId;
	AttachmentFragment attachmentFragment;

	private String instanceGUID;
	private String bumen;
	private TextView text_bumen;
	private TextView text_time;
	/**
	 * True from the start of a request until myHandler handles a result; the worker posts its
	 * result only while this is still true, so a result that arrives after a timeout is dropped.
	 */
	private boolean isRequesting = false;
	/**
	 * Replaced as a whole by the worker thread, then read on the main thread in dataToView after
	 * message 1003.
	 */
	List<Attachment> attachments = new ArrayList<Attachment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);

		initViews();
		setListeners();
		getData();
	}

	private void initViews() {
		controller = ClientController.getController(getApplicationContext());

		CurrentId = getIntent().getStringExtra("id");

		back_button = (Button) findViewById(R.id.back_button);
		text_title = (TextView) findViewById(R.id.text_title);
		attachment_layou = (LinearLayout) findViewById(R.id.attachment_layou
				);
		to_loading_expand = (LinearLayout) findViewById(R.id.to_loading_expand);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		loadingTextView = (TextView) loadingLayout
				.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);

		// The content stays hidden until the request succeeds.
		this.contentLayout.setVisibility(View.INVISIBLE);

		// The fragment is declared in the layout, so it is looked up by id rather than added here.
		attachmentFragment = (AttachmentFragment) getSupportFragmentManager()
				.findFragmentById(R.id.attachment_fragment);

	}

	/**
	 * Sets the current session id as a JSESSIONID cookie for url, so the WebView request joins the
	 * app's HTTP session. CookieSyncManager.createInstance must run before getInstance, and sync
	 * pushes the cookie to the WebView's store. url must already be set by dataToView.
	 */
	private String getUrl(){
		String result = url;

		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		cm.setCookie(result, "JSESSIONID="+HttpUtils.JSESSIONID);
		CookieSyncManager.getInstance().sync();

		return result;
	}

	private void setListeners() {
		back_button.setOnClickListener(this);
	}

	private void getData() {
		// With no network, message 1000 is sent at once and no timeout is posted.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// report a timeout if no answer arrives within 30 seconds
			myHandler.postDelayed(timeout, 30000);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						SharedPreferences preferences = getSharedPreferences(
								"config", MODE_PRIVATE);
						String userGUID = preferences
								.getString("userGUID", "");
						String json=HttpService.getNoticeDetailFile(CurrentId);
						if(json!=null){
							// A reply without a "files" array throws JSONException, which the
							// catch reports as message 1002.
							JSONArray attachmentsArr=new JSONObject(json).getJSONArray("files");
							attachments=new ArrayList<Attachment>();
							for(int i=0;i<attachmentsArr.length();i++){
								JSONObject temp=attachmentsArr.getJSONObject(i);
								Attachment attachment=new Attachment();
								attachment.setFileGUID(temp.getString("id"));
								attachment.setFileName(temp.getString("fileName"));
								filenumber= JsonUtils.getJSONString(temp, "size");
								// A size of "0" leaves the attachment's number unset.
								if (!"0".equals(filenumber)) {
									attachment.setNumber(JsonUtils.getJSONString(
											temp, "size"));
								}
								attachment.setCreater(JsonUtils.getJSONString(temp, "creater"));
								attachment.setCreateTime(JsonUtils.getJSONString(temp, "createTime"));
								attachment.setType(1);
								attachments.add(attachment);
							}
							msg.what=1003;
						}else{
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}

					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					// After a timeout has been handled, isRequesting is false and this result is
					// discarded.
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Returns "" when the key is missing or cannot be read as a string, after printing the stack
	 * trace.
	 */
	private String getJSONString(JSONObject jo, String key) {
		String string = "";
		try {
			string = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	private void initWebView() {
		webView_in = (WebView) findViewById(R.id.webView_in);
		webView_in.setInitialScale(100);
		webView_in.getSettings().setJavaScriptEnabled(true);
		webView_in.getSettings().setSupportZoom(true);
		// false clears only the in-memory cache; the LOAD_NO_CACHE mode set below also keeps pages
		// from being served from cache.
		webView_in.clearCache(false);

		// setDisplayZoomControls exists only from API 11, so it is guarded; it hides the on-screen
		// zoom buttons while pinch zoom stays enabled.
		if (Build.VERSION.SDK_INT >= 11) {
			webView_in.getSettings().setBuiltInZoomControls(true);
			webView_in.getSettings().setDisplayZoomControls(false);
		}

		webView_in.getSettings().setBuiltInZoomControls(true);
		webView_in.getSettings().setUseWideViewPort(true);
		webView_in.setVerticalScrollBarEnabled(true);
		webView_in.setHorizontalScrollBarEnabled(false);

		webView_in.getSettings().setDomStorageEnabled(true);

		webView_in.requestFocus();
		webView_in.getSettings().setLoadWithOverviewMode(true);
		webView_in.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView_in.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// The WebView stays hidden while a page loads and is shown again in
				// onPageFinished.
				to_loading_expand.setVisibility(View.GONE);
				webView_in.setVisibility(View.GONE);

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isShow) {
					to_loading_expand.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					webView_in.setVisibility(View.VISIBLE);
				}
				isShow = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.log(TAG, "onReceivedError errorCode:" + errorCode
						+ "description:" + description);
			}

		});

		// Test builds load a bundled asset instead of the server page.
		if (TestData.TEST_DATA) {
			webView_in.loadUrl("file:///android_asset/info.html");
		} else {
			webView_in.loadUrl(getUrl());
		}
	}

	/**
	 * Created on the main thread, so its messages and the timeout run there and may touch views.
	 */
	private final Handler myHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The timeout's own callback only sends 1001, which is handled when it arrives.
			if (msg.getCallback() != null) {
				return;
			}
			// Any result message cancels the pending timeout; for 1001 the timeout has already
			// run, so this removes nothing.
			removeCallbacks(timeout);

			switch (msg.what) {
			// Codes 1000 (no network), 1001 (timeout), 1002 (worker exception) and 1004 (null
			// reply) each replace the spinner with a reload prompt and show a toast with the
			// reason.
			case 1000:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				toastInfo(getString(R.string.network_poor));
				break;
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				// The timeout toast appears only if no result has been handled yet.
				if (isRequesting)
					toastInfo(getString(R.string.connection_timeout));
				break;
			case 1002:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1003:
				// dataToView must run before initWebView because it sets the url that getUrl
				// reads.
				dataToView();
				initWebView();
				contentLayout.setVisibility(View.VISIBLE);
				break;
			case 1004:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				toastInfo((String) msg.obj);
				break;
			}
			// Cleared after every code, so a worker result that arrives later is not posted.
			isRequesting = false;
		}

		private void dataToView() {
			// If the files array was empty, filenumber keeps its earlier value (null on a first
			// load), and the attachment area stays hidden.
			url = "http://" + Globals.server() + "/hdpt/rest/info?method=detail&id="+CurrentId;



			if (filenumber != null) {
				attachment_layou.setVisibility(View.VISIBLE);
				attachmentFragment.setData(attachments);
			}

			contentLayout.setVisibility(View.VISIBLE);


		}
	};





	/**
	 * Posted by getData with a 30-second delay; when it runs, it becomes message 1001 on the same
	 * handler.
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
	 * Only the back button is registered as a listener; a click finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		}
		this.finish();
	}

	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

}
