package com.jrummyapps.goomanager.views;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.valdaza.apps.util.download.DownloadInfo;
import com.valdaza.apps.util.download.DownloadTask;

import java.io.File;

/**
 * A download the page starts goes to the download service (notification, history), into the
 * default download folder under the name the server gives it.
 */
class RedirectDownloadListener implements DownloadListener {

	private final RedirectWebView webView;
	private final DownloadCallback callback;

	RedirectDownloadListener(RedirectWebView webView, DownloadCallback callback) {
		this.webView = webView;
		this.callback = callback;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
		String path = new File(DownloadInfo.defaultDownloadDir, name).getPath();
		new DownloadTask(new DownloadInfo(name, url, path, null)).withDefaults(webView.getContext()).start();
		if (callback != null) {
			callback.onDownloadStarted(url, path);
		}
	}
}
