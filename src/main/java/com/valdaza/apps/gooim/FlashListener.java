package com.valdaza.apps.gooim;

import android.content.DialogInterface;

/** A button of the installer's confirm dialog: closes the dialog, then does its part. */
abstract class FlashListener implements DialogInterface.OnClickListener {

	final TwrpInstallerActivity activity;

	FlashListener(TwrpInstallerActivity activity) {
		this.activity = activity;
	}

	abstract void chosen();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		chosen();
	}
}
