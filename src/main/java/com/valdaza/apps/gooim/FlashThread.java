package com.valdaza.apps.gooim;

import android.widget.Toast;

import shell.ExternalStorage;
import shell.exec.Shell;

/**
 * Runs the activity's flash command as root, keeps what it printed in the activity's output, then
 * on the UI thread closes the progress dialog and says it is done, or hands over to the retry task.
 */
class FlashThread extends Thread {

	private final TwrpInstallerActivity activity;

	FlashThread(TwrpInstallerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final Shell.Result result = ExternalStorage.run(activity.flashCommand);
		activity.output = new StringBuilder();
		if (result.stdout != null) activity.output.append(result.stdout);
		if (result.stderr != null) activity.output.append(result.stderr);
		TwrpInstallerActivity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.progressDialog.dismiss();
				if (result.isSuccess()) {
					Toast.makeText(activity, "Installed " + activity.imageName, Toast.LENGTH_LONG).show();
					activity.finish();
				} else {
					activity.retryTask.run();
				}
			}
		});
	}
}
