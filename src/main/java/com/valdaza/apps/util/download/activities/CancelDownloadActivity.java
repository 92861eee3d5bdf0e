/*
 * Shows a yes/no dialog asking whether to cancel the download whose notification id arrives in the
 * launching intent. Yes cancels the DownloadTask and removes its notification; No only closes the
 * dialog. Either way the activity then finishes. A missing extra, task or task info raises a
 * NullPointerException, which leads to a toast and the downloads manager screen instead.
 */
package com.valdaza.apps.util.download.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdaza.apps.util.download.DownloadTask;
import com.jrummyapps.ui.R;
import com.safedk.android.utils.Logger;

import app.dialog.AlertDialog;

public class CancelDownloadActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(R.style.Theme_Downloads_Translucent);
        super.onCreate(savedInstanceState);
        try {
            // getExtras returns null when the intent has no extras, and the task from getTaskById
            // is used without a check, so either missing value ends in the NullPointerException
            // catch.
            int id = getIntent().getExtras().getInt("com.valdaza.apps.NOTIFICATION_ID");
            final DownloadTask task = DownloadTask.getTaskById(id);
            String name = task.getCurrentInfo().getName();
            String message = getString(R.string.cancel_download_message, name);
            new AlertDialog.Builder(this).setTitle(name).setMessage(message)
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The task is cancelled before its notification is removed.
                    task.cancel();
                    task.cancelNotification();
                    finish();
                }
            }).show();
        } catch (NullPointerException e) {
            // No running download for this notification
            Toast.makeText(getApplicationContext(), R.string.download_not_found, Toast.LENGTH_LONG).show();
            try {
                // A missing manager activity is ignored, and finish runs in both cases.
                startActivityLogged(this, new Intent(this, ManageDownloadsActivity.class));
            } catch (ActivityNotFoundException e2) {
            }
            finish();
        }
    }

    /**
     * Logs a fixed marker through Logger, then starts intent from activity. A null intent is
     * logged but not started.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
