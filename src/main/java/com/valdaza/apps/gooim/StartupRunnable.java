package com.valdaza.apps.gooim;

/** The installer's start: asks whether to flash the activity's image. */
class StartupRunnable implements Runnable {

	private final TwrpInstallerActivity activity;

	StartupRunnable(TwrpInstallerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TwrpInstallerActivity.confirmFlash(activity);
	}
}
