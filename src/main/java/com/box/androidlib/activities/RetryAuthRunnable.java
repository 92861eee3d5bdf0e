/*
 * Retries the token request with the callback's ticket and its attempt number raised by one.
 */
package com.box.androidlib.activities;

class RetryAuthRunnable implements Runnable {

	final AuthTicketCallback callback;

	RetryAuthRunnable(AuthTicketCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.requestAuthToken(callback.ticket, callback.attempt + 1);
	}

}
