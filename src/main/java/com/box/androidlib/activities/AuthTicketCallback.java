/*
 * Handles the reply to one auth-token request. A successful status with a user hands the token to
 * the activity. An unknown-HTTP-response status schedules a retry 500 ms later on the handler.
 * Every other status, and any IO error, ends this chain silently.
 */
package com.box.androidlib.activities;

import android.os.Handler;

import lib.box.api.listeners.AuthTokenListener;
import lib.box.api.models.AuthUser;

import java.io.IOException;

class AuthTicketCallback implements AuthTokenListener {

	final BoxAuthentication activity;
	final Handler handler;
	final String ticket;
	final int attempt;

	AuthTicketCallback(BoxAuthentication activity, Handler handler, String ticket, int attempt) {
		this.activity = activity;
		this.handler = handler;
		this.ticket = ticket;
		this.attempt = attempt;
	}

	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onAuthTokenReceived(AuthUser result, String status) {
		if (status.equals("get_auth_token_ok") && result != null) {
			activity.finishWithToken(result.getAuthToken());
		} else if (status.equals("error_unknown_http_response_code")) {
			// RetryAuthRunnable asks again with attempt + 1, so requestAuthToken ends the chain
			// after five tries.
			handler.postDelayed(new RetryAuthRunnable(this), 500);
		}
	}

}
