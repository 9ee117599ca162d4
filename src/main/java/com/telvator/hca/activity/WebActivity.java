/*
 * Builds its whole content from a plain WebView and the intent extras. A missing type counts as 1,
 * so only an explicit 2 renders the payload as HTML with no base URL; anything else loads the
 * payload as a URL.
 */
package com.telvator.hca.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows extra "title" and loads extra "payload" in a WebView: a URL for type 1, HTML content for
 * type 2.
 */
public class WebActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getIntent().getStringExtra("title"));
		String payload = getIntent().getStringExtra("payload");
		if (getIntent().getIntExtra("type", 1) == 2) {
			webView.loadDataWithBaseURL(null, payload, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(payload);
		}
	}
}
