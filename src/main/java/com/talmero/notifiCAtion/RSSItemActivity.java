/*
 * Shows one news item passed in by extras: the Title extra in a text view and the Link extra
 * loaded in a WebView. Back closes the screen with a slide animation.
 */
package com.talmero.notifiCAtion;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.UI.AdnoteActivity;

/**
 * Shows one news item: its title, and its link loaded in a WebView.
 */
public class RSSItemActivity extends AdnoteActivity {

	TalmeroListTextView titleView;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_item);
		headerTitle.setText("News");
		coBrandIcon.setVisibility(View.GONE);

		titleView = (TalmeroListTextView) findViewById(R.id.tv_rssItemTitle);
		titleView.setText(getIntent().getStringExtra("Title"));

		webView = (WebView) findViewById(R.id.wv_rssItem);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("Link"));
	}

	@Override
	public void onBackPressed() {
		// Back finishes the screen and plays the right-hand slide animation instead of the default
		// transition.
		finish();
		overridePendingTransition(R.anim.right_enter, R.anim.right_exit);
	}
}
