/*
 * Opens the "url" extra in a WebView with the "fileName" extra as the title. Before loading,
 * getUrl stores the session cookie for that URL, so the page is fetched in the app's login
 * session. Links open in the same WebView, and a progress bar tracks loading until the page
 * finishes.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvelia.cjdb.R;
import com.norvelia.utils.HttpUtils;

/**
 * 文件预览: 在 WebView 里打开 "url", 标题为 "fileName". 页面带上登录会话的 cookie
 * (HttpUtils.JSESSIONID), 和 NoticeDetailActivity 的做法相同.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private Button back_button;
	private TextView text_title;
	private ProgressBar progressBar;
	private WebView webView;
	private String url;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		url = getIntent().getStringExtra("url");
		fileName = getIntent().getStringExtra("fileName");

		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.text_title);
		// A missing or empty fileName leaves the title from the layout.
		if (!TextUtils.isEmpty(fileName)) {
			text_title.setText(fileName);
		}
		progressBar = (ProgressBar) findViewById(R.id.web_progress);

		initWebView();
		// getUrl runs first, so the cookie is in place before the first request.
		webView.loadUrl(getUrl());
	}

	/**
	 * 把会话 cookie 记到这个地址上, 页面和附件请求就和 HTTP 请求同属一个会话.
	 */
	private String getUrl() {
		// The CookieSyncManager instance must be created before getInstance below can be used.
		// sync then flushes the cookie before loading.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		// The cookie is set for this URL only, and its value is the JSESSIONID that HttpUtils
		// currently holds.
		cm.setCookie(url, "JSESSIONID=" + HttpUtils.JSESSIONID);
		CookieSyncManager.getInstance().sync();
		return url;
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays on, but the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);
		// Together with overview mode, wide pages open zoomed out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hidden once a page finishes. It is not shown again for later pages.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

}
