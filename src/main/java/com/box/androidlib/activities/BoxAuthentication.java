/*
 * Runs a Box sign-in flow. onCreate reads and trims the API_KEY extra, requests a ticket, then
 * loads that ticket's auth page in a WebView. Each finished page load starts token polling from
 * attempt 0. The first token received ends the activity with result code 1 and an AUTH_TOKEN
 * extra. A missing or blank key, a ticket IO error or a non-ok ticket status ends it with result
 * code 2.
 */
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;

import lib.box.api.BoxClient;
import lib.box.api.BoxIds;
import lib.box.api.BoxLayouts;
import lib.box.api.listeners.TicketListener;

import java.io.IOException;

public class BoxAuthentication extends Activity {

	private String apiKey;
	private WebView webView;
	private BoxClient apiClient;
	private boolean finished = false;

	final void requestAuthToken(final String ticket, final int attempt) {
		// Attempts count from 0, so one chain makes at most five requests, numbered 0 to 4.
		if (attempt >= 5) {
			//couldn't get auth token after 5 tries, giving up.
			return;
		}

		// The Handler is bound to the calling thread's looper, and the callback posts its delayed
		// retry on it.
		Handler handler = new Handler();
		apiClient.requestAuthToken(ticket, new AuthTicketCallback(this, handler, ticket, attempt));
	}

	private void loadAuthPage(final String ticket) {
		final String authUrl = "https://m.box.net/api/1.0/auth/" + ticket;

		webView = (WebView) findViewById(BoxIds.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Each finished load, including later pages in the flow, starts a fresh polling
				// chain at attempt 0.
				requestAuthToken(ticket, 0);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("market://")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(view.getContext(), intent);
						return true;
					} catch (ActivityNotFoundException e) {
						return false;
					}
				}
				return false;
			}
		});
		webView.loadUrl(authUrl);
	}

	final void finishWithToken(String authToken) {
		// Several polling chains can be running at once, so this guard lets only the first token
		// set the result and finish.
		if (finished) {
			return; //activity.finishWithToken already called;
		}
		finished = true;
		
		Intent result = new Intent();
		result.putExtra("AUTH_TOKEN", authToken);
		setResult(1, result);
		finish();
	}

	private void finishWithFailure() {
		setResult(2);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra("API_KEY");
		apiKey = key == null ? null : key.trim();

		if (apiKey == null || apiKey.length() == 0) {
			setResult(2);
			finish();
		} else {
			setContentView(BoxLayouts.authentication);

			apiClient = BoxClient.getInstance(apiKey);
			apiClient.requestTicket(new TicketListener() {
				@Override
				public void onIOException(IOException e) {
					finishWithFailure();
				}

				@Override
				public void onTicketReceived(String ticket, String status) {
					if (status.equals("get_ticket_ok")) {
						loadAuthPage(ticket);
					} else {
						finishWithFailure();
					}
				}
			});
		}
	}
	

	static final void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
			return;
		context.startActivity(intent);
	}
}
