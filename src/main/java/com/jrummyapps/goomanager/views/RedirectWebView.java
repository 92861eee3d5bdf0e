/*
 * A WebView that loads a URL with JavaScript enabled, sending page navigation to a
 * RedirectWebViewClient and downloads to a RedirectDownloadListener, both built around this view.
 * Owners call loadRedirectUrl to start and markDestroyed when they go away.
 */
package com.jrummyapps.goomanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class RedirectWebView extends WebView {
	
	/**
	 * Set to true by markDestroyed and never reset.
	 */
	boolean destroyed;
	
	public RedirectWebView(final Context context) {
		super(context);
	}
	
	public RedirectWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RedirectWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void markDestroyed() {
		destroyed = true;
	}

	public final void loadRedirectUrl(final String url,
			final DownloadCallback callback) {
		// JavaScript, client and download listener are all set before loadUrl, so even the first
		// page load runs with them; the callback goes only to the download listener, and
		// GooDownloadActivity passes null here.
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		setWebViewClient(new RedirectWebViewClient(this));
		setDownloadListener(new RedirectDownloadListener(this, callback));
		loadUrl(url);
	}
}
