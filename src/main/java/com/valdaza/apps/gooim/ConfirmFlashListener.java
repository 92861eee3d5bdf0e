package com.valdaza.apps.gooim;

/** The confirm dialog's OK: flashes the image. */
class ConfirmFlashListener extends FlashListener {

	ConfirmFlashListener(TwrpInstallerActivity activity) {
		super(activity);
	}

	@Override
	void chosen() {
		TwrpInstallerActivity.flashRecovery(activity);
	}
}
