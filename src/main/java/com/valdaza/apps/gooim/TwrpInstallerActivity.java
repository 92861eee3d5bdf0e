package com.valdaza.apps.gooim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdaza.apps.dialog.DialogBuilder;
import com.valdaza.apps.dialog.DialogListeners;
import com.valdaza.apps.rom.installer.R;
import com.valdaza.apps.rom.installer.activities.FlashImageActivity;

/**
 * onCreate only passes the "recovery_file" extra to FlashImageActivity as a recovery image and
 * finishes. The static helpers work on this instance's imageName and flashCommand.
 */
public class TwrpInstallerActivity extends SherlockActivity {
	
	final static Handler handler = new Handler();
	private String recoveryFile;
	StringBuilder output;
	DialogListeners progressDialog;
	
	private Runnable startupTask = new StartupRunnable(this);
	Runnable retryTask = new RetryRunnable(this);
	
	String imageName;
	String flashCommand;
	
	static void confirmFlash(TwrpInstallerActivity activity) {
		// Cannot be cancelled by back or by touching outside; only the two buttons close it.
		new DialogBuilder(activity).setCancelable(false).setCanceledOnTouchOutside(false)
			.setIcon(R.drawable.twrp_folder).setTitle(R.string.flash_recovery)
			.setMessage("Continue to flash " + activity.imageName + "?")
			.setNegativeButton(R.string.db_cancel, new CancelFlashListener(activity))
			.setPositiveButton(R.string.db_ok, new ConfirmFlashListener(activity)).show();
	}
	
	static void flashRecovery(TwrpInstallerActivity activity) {
		// A null or empty command shows a toast and closes the activity instead of flashing.
		if (TextUtils.isEmpty(activity.flashCommand)) {
			Toast.makeText(activity, "Failed getting flash command", Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			// The progress dialog is stored on the activity before FlashThread starts, and the
			// user cannot cancel it.
			activity.progressDialog = new DialogBuilder(activity).setCancelable(false)
				.setCanceledOnTouchOutside(false).setIcon(R.drawable.twrp_folder)
				.setTitle(R.string.please_wait)
				.setProgressMessage("Installing " + activity.imageName + "...").show();
			new FlashThread(activity).start();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		recoveryFile = getIntent().getExtras().getString("recovery_file");
		
		Intent i = new Intent(this, FlashImageActivity.class);
		i.putExtra(FlashImageActivity.EXTRA_FILEPATH, recoveryFile);
		i.putExtra(FlashImageActivity.EXTRA_PARTITION_NAME, "recovery");
		startActivity(i);
		finish();
	}
}
