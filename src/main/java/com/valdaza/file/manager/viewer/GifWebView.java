package com.valdaza.file.manager.viewer;

import android.content.Context;
import android.webkit.WebView;

/** A web view showing one GIF (the web engine animates it). */
public class GifWebView extends WebView {

    public GifWebView(Context context, String url) {
        super(context);
        loadUrl(url);
    }
}
