package com.valdaza.apps.gooim;

/** The confirm dialog's Cancel: leaves the installer without flashing. */
class CancelFlashListener extends FlashListener {

	CancelFlashListener(TwrpInstallerActivity activity) {
		super(activity);
	}

	@Override
	void chosen() {
		activity.finish();
	}
}
