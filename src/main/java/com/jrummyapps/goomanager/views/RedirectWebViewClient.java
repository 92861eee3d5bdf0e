package com.jrummyapps.goomanager.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's links and redirects inside the RedirectWebView; once the view is marked
 * destroyed, nothing more is loaded.
 */
class RedirectWebViewClient extends WebViewClient {

	private final RedirectWebView webView;

	RedirectWebViewClient(RedirectWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!webView.destroyed) {
			view.loadUrl(url);
		}
		return true;
	}
}
