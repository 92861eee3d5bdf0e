package com.valdaza.apps.gooim;

import app.dialog.AlertDialog;
import com.valdaza.apps.rom.installer.R;

/** After a failed flash: shows the command's output and offers to flash again or to leave. */
class RetryRunnable implements Runnable {

	private final TwrpInstallerActivity activity;

	RetryRunnable(TwrpInstallerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false)
			.setIcon(R.drawable.twrp_folder).setTitle("Failed installing " + activity.imageName)
			.setMessage(activity.output.toString())
			.setNegativeButton(R.string.db_cancel, new CancelFlashListener(activity))
			.setPositiveButton("Retry", new ConfirmFlashListener(activity)).show();
	}
}
