/*
 * show lists the LABELS strings. A pick closes the list and opens confirm for the OPTIONS entry at
 * the same index, and RebootCommands.execute runs only on OK. The listener gets onOptionSelected
 * with confirmed true or false from the confirm dialog, or onDismissed when the list is cancelled
 * or its Cancel button is pressed. The listener is called without a null check, so setListener
 * must come before show.
 */
package com.valdaza.rebooter;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog.AlertDialog;
import com.jrummyapps.rominstaller.R;
import shell.RebootCommands;
import shell.RebootCommands.RebootType;

/**
 * The reboot menu: pick an option, confirm it, and it runs through RebootCommands. The listener
 * hears the choice (confirmed or declined) or that the menu was closed without one.
 */
public class RebootDialog {

    public interface Listener {
        void onOptionSelected(RebootType option, boolean confirmed);

        void onDismissed();
    }

    /**
     * Parallel to OPTIONS: which picks both the confirm title and the reboot type, so the two
     * arrays must keep the same length and order.
     */
    private static final int[] LABELS = {
            R.string.soft_reboot, R.string.hot_reboot, R.string.recovery,
            R.string.bootloader, R.string.shutdown, R.string.restart_status_bar
    };

    /**
     * For example, which=2 confirms with the recovery label and runs Special_Reboot_Recovery.
     */
    private static final RebootType[] OPTIONS = {
            RebootType.Reboot, RebootType.Hot_Reboot, RebootType.Special_Reboot_Recovery,
            RebootType.Reboot_Bootloader, RebootType.Shutdown, RebootType.Restart_Statusbar
    };

    private final Activity activity;
    private Listener listener;

    public RebootDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so calls chain: new RebootDialog(a).setListener(l).show().
     */
    public RebootDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The labels are resolved from the activity's resources each time show runs.
        final String[] labels = new String[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(LABELS[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.reboot_menu)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss does not fire the cancel listener, so a pick leads to
                        // onOptionSelected and never to onDismissed.
                        dialog.dismiss();
                        confirm(labels[which], OPTIONS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached by Back or a tap outside the list.
                        listener.onDismissed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onDismissed();
                    }
                })
                .show();
    }

    private void confirm(String label, final RebootType option) {
        new AlertDialog.Builder(activity)
                .setTitle(label)
                .setMessage(R.string.reboot_confirm)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onOptionSelected(option, false);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The command is started before the listener is told; confirmed=true means
                        // it was requested, with no result reported.
                        RebootCommands.execute(option);
                        listener.onOptionSelected(option, true);
                    }
                })
                .show();
    }
}
