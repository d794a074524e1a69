/*
 * Shows a feedback page, a report page, or an SDK share list inside a WebView, chosen from the
 * "isReport" and "shareInfoSdk" intent extras. loadContent builds the starting URL, remembers its
 * host as contentHost, and exposes FeedbackJsInterface to page scripts as "toApp". On each page
 * start the WebViewClient records pageHost. Every bridge method except goBack does nothing, or
 * returns an empty JSON object, unless the two hosts match. Lifecycle callbacks pause and resume
 * the WebView timers, and the back key walks the page history before closing.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.util.WeChatHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;

import org.adblockplus.libadblockplus.R;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends RootActivity implements
		View.OnClickListener {
	private WebView webView;
	private boolean isReport;
	private int shareInfoType;
	/**
	 * Both host fields are volatile because bridge methods run on a WebView thread, while the
	 * WebViewClient writes on the UI thread.
	 */
	private volatile String contentHost;
	private volatile String pageHost;

	@SuppressLint("SetJavaScriptEnabled")
	private void loadContent() {
		initTitleBar();

		webView = (WebView) findViewById(R.id.feedback_webview);
		configureWebView(webView);
		webView.addJavascriptInterface(new FeedbackJsInterface(),
				"toApp");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Updated before the new page's scripts run, so bridge calls are checked against
				// the page that is actually loading.
				pageHost = url == null ? null : Uri.parse(url).getHost();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// In report mode a script run after each page load relabels the form and rebinds
				// the #feedback click to toApp.goBack(), which closes the activity.
				if (isReport) {
					webView.loadUrl("javascript:"
							+ "$(\"#userreply\").click();$(\"#replyfeedback div\").eq(0).hide();$(\"#addfeedback_content\").attr(\"placeholder\", \"请输入举报内容...\");$(\"#browserurlV2 p,#canceluserreply\").hide();$(\"#addfeedback_userreply span\").html(\"举报\");$(\"#feedbacksueess p\").hide();$(\"#feedback\").unbind(\"click\");$(\"#feedback\").click(function(){toApp.goBack();});");
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true drops URLs whose scheme does not start with "http", such as
				// custom app schemes; the "http" prefix also matches https, so those URLs load in
				// the WebView.
				if (!url.toLowerCase().startsWith("http")) {
					return true;
				}
				return false;
			}

		});
		StringBuilder versionInfo = new StringBuilder();

		// shareInfoType 2 loads the fixed share-list page with the package name as a query.
		// Otherwise the configured feedback URL is used, with "?isReport=1" added in report mode.
		if (shareInfoType == 2) {
			versionInfo.append("https://browser.example/about/shareInfoSdk.html?packagename="
					+ getPackageName());
		}else {
			versionInfo.append(AppConfigStore.getFeedbackUrl(this));
			if (isReport) {
				versionInfo.append("?isReport=1");
			}
		}
		// Taken from the starting URL only, so redirects or links to other hosts lose bridge
		// access.
		contentHost = Uri.parse(versionInfo.toString()).getHost();
		webView.loadUrl(versionInfo.toString());
	}

	/**
	 * Reads each volatile field once into a local, so the null checks and the comparison see the
	 * same values.
	 */
	private boolean isContentPage() {
		String host = pageHost;
		String expected = contentHost;
		return host != null && expected != null && host.equalsIgnoreCase(expected);
	}

	class FeedbackJsInterface {
		@JavascriptInterface
		public String getFeedBacParam() {
			// Pages on another host get "{}" and no user or version data.
			if (!isContentPage()) {
				return new JSONObject().toString();
			}

			String titleString = getIntent().getStringExtra("recentlyurl");
			JSONObject object = new JSONObject();
			try {

				object.put("browseruserid",
						AppConfigStore.getNameUserId(FeedBackActivity.this));
				object.put("userid",
						AppConfigStore.getNameUserId(FeedBackActivity.this));
				object.put("currentversion",
						AppUtils.getVersionCode(FeedBackActivity.this));
				object.put("packagename", getPackageName());
				object.put("recentlyurl", titleString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object.toString();
		}

		@JavascriptInterface
		public void goBack() {
			finish();
		}

		@JavascriptInterface
		public void goMiniProgram(String id, String path) {
			if (!isContentPage()) {
				return;
			}
			WeChatHelper.getInstance(FeedBackActivity.this).launchMiniProgram(
					id, path);
		}

		@JavascriptInterface
		public void setFeedbackState() {
			if (!isContentPage()) {
				return;
			}
			if (!ConfigPreferences.isFeedback(FeedBackActivity.this)) {
				ConfigPreferences.setFeedback(FeedBackActivity.this, true);
			}
		}
	}

	private void clearSkipFlag() {
		BrowserApplication.isDebug = false;
	}

	private void initTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.title_title_tv);
		if (shareInfoType == 2) {
			titleTextView.setText("SDK共享清单");
		}else if (isReport) {
			titleTextView.setText("举报中心");
		}else {
			titleTextView.setText(getResources().getString(
					R.string.feedback_title));
		}
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLay);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backLay) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be read before loadContent, because the title and the starting URL
		// depend on them.
		isReport = getIntent().getBooleanExtra("isReport", false);
		shareInfoType = getIntent().getIntExtra("shareInfoSdk", 0);
		loadContent();
		clearSkipFlag();
		// Runs after loadUrl has returned but before the page can call setFeedbackState, so the
		// flag starts each visit as false.
		ConfigPreferences.setFeedback(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebView timers are shared by every WebView in the process, so they are resumed here in
		// case onPause left them paused.
		if (webView != null) {
			webView.resumeTimers();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and closes the activity only when no
		// earlier page remains; other keys are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack() == true) {
				webView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers stops JavaScript timers and layout for all WebViews in the app until
		// onResume resumes them.
		if (webView != null) {
			webView.pauseTimers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		}
	}

	protected void configureWebView(WebView webView) {
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setMapTrackballToArrowKeys(false);
		webView.getSettings().setDisplayZoomControls(false);

		// Both the web database path and the geolocation database path point at the app-private
		// "databases" directory.
		String databasePath = BrowserApplication.getInstance().getDir("databases", Context.MODE_PRIVATE).getPath();
		String cachePath = BrowserApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath();

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages are always fetched from the network, so the feedback form is never served from
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUserAgentString(AppUtils.getAppUserAgent(this));
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setGeolocationDatabasePath(databasePath);
		settings.setDatabasePath(databasePath);
		settings.setGeolocationEnabled(true);
		// setMixedContentMode exists only from API 21, so older devices keep their default
		// mixed-content handling.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

}
