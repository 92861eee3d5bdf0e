/*
 * Settings kept in shared preferences for the installer: the device product name, the backup
 * folder, file picker extensions and which recovery is installed. It also has a dialog for picking
 * the recovery. getBuildProduct tries a stored value, then getprop, then Build.DEVICE, and an
 * enabled user override wins over all of them. getCurrentRecovery gives the stored choice or
 * detects one. showRecoveryPicker checks that choice in the list, saves the picked value under
 * "current_recovery" on OK and tells the listener.
 */
package com.valdaza.apps.rom.installer.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.jrummyapps.rominstaller.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertDialog;
import shell.ExternalStorage;
import shell.exec.Shell;
import app.ui.font.FontHelper;
import app.prefs.SharedPrefs;

public class RecoverySettings extends SharedPrefs {

    private Context context;

    public RecoverySettings(Context context) {
        super(context);
        this.context = context;
    }

    public String getBuildProduct() {
        String product = null;

        product = getString("ro.build.product", null);

        if (product == null) {
            try {
                Shell.Result buildProductResult = ExternalStorage.runCommand("getprop ro.product.device");
                if (buildProductResult != null
                        && buildProductResult.stdout != null) {
                    String output = buildProductResult.stdout.trim();
                    if (output != null && !output.equals("")) {
                        // Output that starts with "warning" is not taken as the product name.
                        if (!output.equals(product) && !output.toLowerCase().startsWith("warning")) {
                            product = output;
                        } else {
                            putString("ro.build.product", product);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when there is no stored value and getprop gave nothing usable.
            if (product == null) {
                product = Build.DEVICE;
            }
        }

        // When the override is on but no device is stored, the detected product is returned.
        if (getBoolean("userdefined_build_device_enabled", false)) {
            return getString("userdefined_build_device", product);
        } else {
            return product;
        }
    }

    public String getBackupFolder() {
        return getString("rom_backup_folder", "/sdcard/clockworkmod/backup/");
    }

    public String getCurrentRecovery() {
        String currentRecovery = getString("current_recovery", null);

        // Detection stores a result only when exactly one recovery is found. When both or neither
        // are found, it returns null without storing, so the next call detects again.
        if (currentRecovery == null) {
            boolean cwrInstalled = RomUtils.hasClockworkMod();
            boolean twrpInstalled = RomUtils.hasTwrp();

            if ((twrpInstalled && cwrInstalled) || (!twrpInstalled && !cwrInstalled)) {

                return null;
            } else if (cwrInstalled) {

                putString("current_recovery", "cwr");
                return "cwr";
            } else if (twrpInstalled) {

                putString("current_recovery", "twrp");
                return "twrp";
            }
        }

        return currentRecovery;
    }

    /**
     * A stored "zip;img" gives {"zip", "img"}. An empty stored string gives null rather than an
     * empty array.
     */
    public String[] getFileExtensions() {
        String extensions = getString("file_picker_extensions", "zip");
        if (TextUtils.isEmpty(extensions)) {
            return null;
        } else {
            return extensions.split(";");
        }
    }

    public interface RecoveryPickListener {
        public void onRecoveryPicked(String recoveryType);
    }

    public AlertDialog showRecoveryPicker(final RecoveryPickListener listener, int theme) {
        final Resources res = context.getResources();

        // values, names, descriptions and icons are parallel arrays of four, indexed alike. values
        // match the labels from getTypeLabel.
        final String[] values = new String[]{"twrp", "cwr", "cwr_unofficial", "other"};
        String[] names = new String[]{"TWRP", "CWMR", "CWMR", "OTHER"};
        String[] descriptions = new String[]
                {res.getString(R.string.recovery_twrp_summary),
                        res.getString(R.string.recovery_cwmr_summary),
                        res.getString(R.string.recovery_cwmr_unofficial_summary),
                        res.getString(R.string.recovery_other_summary)};
        Drawable[] icons = new Drawable[]
                {res.getDrawable(R.drawable.ic_recovery_twrp),
                        res.getDrawable(R.drawable.ic_recovery_cwmr),
                        res.getDrawable(R.drawable.ic_recovery_cwmr_unofficial),
                        res.getDrawable(R.drawable.ic_recovery_other)};

        final List<AlertDialog.ListItem> items = new ArrayList<AlertDialog.ListItem>();
        for (int i = 0; i < 4; i++) {
            AlertDialog.ListItem listItem = new AlertDialog.ListItem(icons[i], names[i], descriptions[i]);
            listItem.checked = false;
            items.add(listItem);
        }

        String currentRecovery = getCurrentRecovery();
        // A null current recovery leaves every item unchecked.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(currentRecovery, values[i])) {
                items.get(i).checked = true;
            }
        }

        Typeface light = FontHelper.getRobotoLight(context.getAssets());

        // A theme of -1 selects the default dialog style.
        AlertDialog dialog = new AlertDialog.Builder(context, theme == -1 ? AlertDialog.styleDefault : theme)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.recovery_picker_title)
                .setSingleChoiceItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button, AlertDialog.dismissListener)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When no item is checked, the index stays 0, so "twrp" is saved.
                        int selectedItem = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).checked) {
                                selectedItem = i;
                                break;
                            }
                        }

                        // "picked_recovery" is set for every choice except "other" at index 3.
                        if (selectedItem != 3) {
                            putBoolean("picked_recovery", true);
                        }
                        putString("current_recovery", values[selectedItem]);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onRecoveryPicked(values[selectedItem]);
                        }
                    }
                })
                .setMessageFont(light)
                .create();

        dialog.getPositiveButton().setTextColor(res.getColor(R.color.dialog_positive_text));
        dialog.getPositiveButton().setTypeface(light);

        dialog.show();
        return dialog;
    }
}
