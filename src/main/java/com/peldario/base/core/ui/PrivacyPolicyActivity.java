/*
 * Loads one URL from the launching Intent into a WebView with JavaScript enabled, showing a
 * progress bar until the page finishes. Subclasses change the source by overriding getUrl. Back
 * first walks the WebView's own history, and the WebView follows the activity through pause,
 * resume and destroy.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.peldario.base.core.R;

/**
 * Shows the web page in "cheese_description_url" (licence, store rules), titled by the optional
 * "title". CheeseDescriptionActivity and WebViewPlayVideoActivity reuse it.
 */
public class PrivacyPolicyActivity extends BaseActivity {

	protected WebView webView;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is applied before setContentView; without the extra the activity keeps its
		// default title.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		setContentView(R.layout.activity_web_page);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// The bar hides at 100, and any later load that reports less than 100 shows it
				// again.
				progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		String url = getUrl();
		// A missing URL leaves the WebView blank instead of failing.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Subclasses override this to load a different page; onCreate calls it after the WebView is
	 * set up.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("cheese_description_url");
	}

	@Override
	public void onBackPressed() {
		// Back pages through the WebView history first and leaves the activity only when no
		// earlier page remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, releasing its resources while the
		// activity still holds it.
		webView.destroy();
		super.onDestroy();
	}
}
