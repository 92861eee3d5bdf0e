package com.jrummyapps.goomanager.views;

/**
 * Told when a page in a RedirectWebView starts a download (after it has been handed to the
 * download service).
 */
public interface DownloadCallback {
	void onDownloadStarted(String url, String path);
}
