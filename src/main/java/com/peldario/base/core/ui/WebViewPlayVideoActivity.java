package com.peldario.base.core.ui;

/**
 * Plays a video through its web player page, given in "url" (PlayVideoResult.getPlay_web_url()).
 */
public class WebViewPlayVideoActivity extends PrivacyPolicyActivity {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
