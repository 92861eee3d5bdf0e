package com.valdaza.apps.gooim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.valdaza.apps.rom.installer.util.UrlUtils;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class GooWebView extends WebView {

    private String relativePath;

    GooWebView host;
    String baseUrl;
    boolean paused;
    boolean ignoreErrors;

    public GooWebView(Context context) {
        super(context);
    }

    public GooWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GooWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void markPaused() {
        paused = true;
    }

    public final void setRelativePath(String s) {
        relativePath = s;
    }

    public final void openPage(String url, DownloadCallback downloadListener) {
        host = this;
        host.getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new GooWebViewClient(this));
        setDownloadListener(new GooDownloadListener(this, downloadListener));

        baseUrl = UrlUtils.toBaseUrl(url);
        if (relativePath != null) {
            // Replace the last path segment with the relative path
            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf(File.separator)) + relativePath;
        }

        // The url must already carry a query string, since the flag is joined with '&' rather than
        // '?'.
        loadUrl(url + "&android=true");
    }

    public final void openPageWithoutListener(String url) {
        openPage(url, null);
    }
}
