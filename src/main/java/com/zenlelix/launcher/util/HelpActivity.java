package com.zenlelix.launcher.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;

/**
 * Shows a bundled HTML page, picked by the "switch_webview_select" extra, in a WebView. The back
 * key walks the WebView history first.
 */
public class HelpActivity extends Activity {
	private ProgressDialog progressDialog;
	WebView webView = null;

	// 监听及显示Dialog效果
	private WebViewClient webViewClient = new WebViewClient() {
		public final void onPageFinished(WebView webView, String url) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

		public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
			// Only in LOAD_DEFAULT mode, so the spinner appears only for normal loads, not for
			// the cache retry set up in onReceivedError.
			if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(HelpActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("loading…");
					progressDialog.setCancelable(true);
				}
				progressDialog.show();
			}

		}

		public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

			// The first error switches to cache-else-network and reloads the failing URL once.
			// After that the mode is no longer LOAD_DEFAULT, so a second error does not reload again.
			if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.loadUrl(failingUrl);
			}
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SessionTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The value 100 hides the title bar; the default of 101 keeps it.
		int isShowTitle = intent.getIntExtra("show_or_hide_title", 101);
		if (isShowTitle == 100) {
			// requestWindowFeature must run before setContentView, so this has to stay ahead of
			// the layout being set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);

		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		// The default of 201 shows help.html; 204 the translators, 205 and 206 the terms and privacy pages.
		int page = intent.getIntExtra("switch_webview_select", 201);
		String url = null;
		switch (page) {
		case 201:
			url = "file:///android_asset/help.html";
			break;
		case 204:
			setTitle(R.string.pref_translators_thanks_title);
			url = "file:///android_asset/translators.html";
			break;
		case 205:
			setTitle("Terms of Service");
			url = "file:///android_asset/terms.html";
			break;
		case 206:
			setTitle("Privacy Policy");
			url = "file:///android_asset/Privacy.html";
			break;
		}
		webView.loadUrl(url);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// Back navigates inside the WebView while it has history; otherwise the activity handles
		// the key as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			onKeyDown = true;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page left while loading still shows its spinner, whose window goes with the activity.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Releases the WebView's resources; nulling the field keeps the destroyed view from being
		// reached again.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
