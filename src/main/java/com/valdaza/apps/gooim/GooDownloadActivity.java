/*
 * Shows a full-screen RedirectWebView loading the "url" intent extra with no download callback,
 * and marks the view destroyed when the activity is destroyed.
 */
package com.valdaza.apps.gooim;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.jrummyapps.goomanager.views.RedirectWebView;

public class GooDownloadActivity extends SherlockActivity {
	
	private RedirectWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceStare) {
		super.onCreate(savedInstanceStare);
		
		webView = new RedirectWebView(this);
		setContentView(webView);
		// The launching intent must carry extras; getExtras returns null otherwise and this line
		// throws.
		String url = getIntent().getExtras().getString("url");
		webView.loadRedirectUrl(url, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.markDestroyed();
		}
	}
}
