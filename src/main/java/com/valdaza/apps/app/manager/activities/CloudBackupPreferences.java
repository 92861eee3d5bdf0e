/*
 * Manages Box, Dropbox and Google Drive accounts from one preference screen. Each service has a
 * login row that logs in or out, and an account-info row that is enabled only while logged in.
 * Account details are fetched away from the main thread while a progress dialog is shown: Box
 * through a listener, Dropbox and Drive on new threads. The results appear in dialogs built on the
 * static appContext. The screen also listens to shared preferences and copies backup locations and
 * cloud flags into static settings fields.
 */
package com.valdaza.apps.app.manager.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.Formatter;

import com.dropbox.client2.android.AndroidAuthSession;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.cloud.CloudSettings;
import com.valdaza.apps.app.manager.cloud.box.BoxSettings;
import com.valdaza.apps.app.manager.cloud.dropbox.DropboxSettings;

import lib.boxclient.api.listeners.AccountInfoListener;
import lib.boxclient.api.model.BoxAccount;
import lib.common.core.box.BoxManager;
import lib.common.core.dropbox.DropboxManager;
import lib.common.core.gdrive.GdriveManager;
import lib.apps.common.billing.purchases.PurchaseHandler;
import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import app.dialog.AlertDialog;

public class CloudBackupPreferences extends PreferenceActivity implements
        Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tied to the looper of the thread that loads this class; the worker threads post their
     * finished dialogs through it.
     */
    private static final Handler mainHandler = new Handler();

    /**
     * Static so the dialog code can reach the current screen. onDestroy clears it only if it still
     * points to the instance being destroyed, so a newer instance's value survives.
     */
    private static Context appContext;

    private PurchaseHandler prefsHelper;
    private SharedPreferences preferences;

    private DropboxManager dropboxManager;
    private BoxManager boxManager;
    private GdriveManager gdriveManager;

    private Preference loginBoxPref;
    private Preference boxAccountInfoPref;
    private Preference loginDropboxPref;
    private Preference dropboxAccountInfoPref;
    private Preference loginGdrivePref;
    private Preference gdriveAccountInfoPref;

    /**
     * Written by the Drive worker thread and read by the posted runnable for the dialog icon; it
     * keeps its value between calls.
     */
    private Drawable pictureDrawable;

    /**
     * The progress dialog is dismissed in both callbacks. Details are shown only when the status
     * string is "get_account_info_ok" and an account came back; otherwise the progress dialog
     * simply closes with nothing shown.
     */
    private void showBoxAccountInfo() {
        final AlertDialog dialog = new AlertDialog.Builder(appContext)
                .setTitleRes(R.string.cloud_progress_title)
                .setMessage(R.string.cloud_progress_message)
                .show();

        boxManager.getClient().getAccountInfo(boxManager.getToken(),
                new AccountInfoListener() {

                    @Override
                    public void onComplete(BoxAccount account, String status) {
                        dialog.dismiss();
                        if (status.equals("get_account_info_ok")) {
                            if (account != null) {

                                StringBuffer buffer = new StringBuffer();

                                // Byte counts are turned into readable sizes with the platform
                                // formatter.
                                String amount = Formatter.formatFileSize(appContext,
                                        account.getSpaceAmount());
                                String used = Formatter.formatFileSize(appContext,
                                        account.getSpaceUsed());

                                buffer.append("Login: " + account.getLogin() + "\n");
                                buffer.append("E-mail: " + account.getEmail() + "\n");
                                buffer.append("Space amount: " + amount + "\n");
                                buffer.append("Space used: " + used + "\n");

                                new AlertDialog.Builder(appContext)
                                        .setIcon(R.drawable.ic_box)
                                        .setTitleRes(R.string.box_account_title)
                                        .setMessage(buffer.toString())
                                        .setPositiveButton(android.R.string.ok, AlertDialog.dismissListener)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onIOException(IOException e) {
                        dialog.dismiss();
                        new AlertDialog.Builder(appContext)
                                .setIcon(R.drawable.ic_box)
                                .setTitleRes(R.string.box_account_title)
                                .setMessage("Error: " + e.getMessage())
                                .setPositiveButton(android.R.string.ok, AlertDialog.dismissListener)
                                .show();
                    }
                });
    }

    /**
     * Fetches an image from a URL string and decodes it. Any exception yields null, including a
     * null or malformed path or content that isn't an InputStream, and that null then becomes the
     * dialog icon. The stream is closed in finally whether or not decoding succeeds.
     */
    private Drawable loadPicture(String path) {
        try {
            URL url = new URL(path);
            Object content = url.getContent();
            InputStream is = (InputStream) content;
            try {
                Drawable drawable = Drawable.createFromStream(is, "src name");

                return drawable;
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void showGdriveAccountInfo() {
        final AlertDialog dialog = new AlertDialog.Builder(appContext)
                .setTitleRes(R.string.cloud_progress_title)
                .setMessage(R.string.cloud_progress_message)
                .show();

        Thread thread = new Thread() {

            @Override
            public void run() {
                // Gives this worker thread a Looper, which creating a Handler on the thread
                // requires.
                Looper.prepare();

                StringBuilder message = new StringBuilder();

                try {
                    HashMap<String, Object> accountData = GdriveManager
                            .getAccountInfo(gdriveManager);

                    // When accountData is null, the message stays empty and pictureDrawable keeps
                    // any earlier picture. An exception adds an "Error:" line instead.
                    if (accountData != null) {
                        String picture = (String) accountData.get("picture_url");
                        String total = (String) accountData.get("total_quota_str");
                        String used = (String) accountData.get("used_quota_str");

                        pictureDrawable = loadPicture(picture);

                        message.append("Total quota: " + total);
                        message.append("\n");
                        message.append("Used quota: " + used);
                    }
                } catch (Exception e) {
                    message.append("Error: " + e.getMessage());
                }
                // The dismissal and the result dialog are posted to mainHandler rather than run on
                // this worker thread.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        new AlertDialog.Builder(appContext)
                                .setIcon(pictureDrawable)
                                .setTitleRes(R.string.gdrive_account_title)
                                .setMessage(message.toString())
                                .setPositiveButton(android.R.string.ok, AlertDialog.dismissListener)
                                .show();
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Follows the Drive pattern: a worker thread, quotas formatted from bytes, any failure turned
     * into an "Error:" message, and the result posted back through mainHandler.
     */
    private void showDropboxAccountInfo() {
        final AlertDialog dialog = new AlertDialog.Builder(appContext)
                .setTitleRes(R.string.cloud_progress_title)
                .setMessage(R.string.cloud_progress_message)
                .show();

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                DropboxAPI<AndroidAuthSession> api = dropboxManager.getApi();

                StringBuilder message = new StringBuilder();

                try {
                    // accountInfo() makes a network request to Dropbox, which is why this runs on
                    // a worker thread.
                    DropboxAPI.Account account = api.accountInfo();

                    String quota = Formatter.formatFileSize(appContext, account.quota);
                    String normalQuota = Formatter.formatFileSize(appContext,
                            account.quotaNormal);

                    message.append("Name: " + account.displayName);
                    message.append("\n");
                    message.append("Quota: " + quota);
                    message.append("\n");
                    message.append("Normal Quota: " + normalQuota);
                    message.append("\n");
                } catch (Exception e) {
                    message.append("Error: " + e.getMessage());
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        new AlertDialog.Builder(appContext)
                                .setIcon(R.drawable.ic_dropbox)
                                .setTitleRes(R.string.dropbox_account_title)
                                .setMessage(message.toString())
                                .setPositiveButton(android.R.string.ok, AlertDialog.dismissListener)
                                .show();
                    }
                });

            }
        }.start();
    }

    /**
     * Titles the login row by login state, and enables the account-info row only while logged in,
     * so info cannot be requested without a session.
     */
    private void updateBoxPreferences() {
        if (boxManager.isLoggedIn()) {
            loginBoxPref.setTitle(R.string.box_logged_in);
            boxAccountInfoPref.setEnabled(true);
        } else {
            loginBoxPref.setTitle(R.string.box_logged_out);
            boxAccountInfoPref.setEnabled(false);
        }
    }

    private void updateGdrivePreferences() {
        if (gdriveManager.isLoggedIn()) {
            loginGdrivePref.setTitle(R.string.gdrive_logged_in);
            gdriveAccountInfoPref.setEnabled(true);
        } else {
            loginGdrivePref.setTitle(R.string.gdrive_logged_out);
            gdriveAccountInfoPref.setEnabled(false);
        }
    }

    private void updateDropboxPreferences() {
        if (dropboxManager.isLoggedIn()) {
            loginDropboxPref.setTitle(R.string.dropbox_logged_in);
            dropboxAccountInfoPref.setEnabled(true);
        } else {
            loginDropboxPref.setTitle(R.string.dropbox_logged_out);
            dropboxAccountInfoPref.setEnabled(false);
        }
    }

    /**
     * When the Drive manager handles a result, it is replaced by a new non-silent GdriveManager
     * before the rows are refreshed from it. Box results only refresh the rows. Dropbox rows are
     * refreshed in onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gdriveManager != null
                && gdriveManager.handleActivityResult(requestCode, resultCode, data)) {
            gdriveManager = new GdriveManager(this).setSilent(false);
            updateGdrivePreferences();
        }
        if (boxManager != null
                && boxManager.handleActivityResult(requestCode, resultCode, data)) {
            updateBoxPreferences();
        }
    }

    /**
     * The managers must exist and all six rows must be found before the update calls, which read
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.cloud_backup_preferences);

        dropboxManager = DropboxManager.getInstance(this);
        gdriveManager = new GdriveManager(this).setSilent(false);
        boxManager = new BoxManager(this);

        prefsHelper = new PurchaseHandler(this);
        preferences = prefsHelper.getPrefs();
        // Set before any click can open a dialog that uses it.
        appContext = this;

        PreferenceScreen root = getPreferenceScreen();
        loginBoxPref = root.findPreference("login_to_box");
        boxAccountInfoPref = root.findPreference("box_account_info");
        loginDropboxPref = root.findPreference("login_to_dropbox");
        dropboxAccountInfoPref = root.findPreference("dropbox_account_info");
        loginGdrivePref = root.findPreference("login_to_gdrive");
        gdriveAccountInfoPref = root.findPreference("gdrive_account_info");

        updateBoxPreferences();
        updateDropboxPreferences();
        updateGdrivePreferences();

        preferences.registerOnSharedPreferenceChangeListener(this);

        loginBoxPref.setOnPreferenceClickListener(this);
        boxAccountInfoPref.setOnPreferenceClickListener(this);
        loginDropboxPref.setOnPreferenceClickListener(this);
        dropboxAccountInfoPref.setOnPreferenceClickListener(this);
        loginGdrivePref.setOnPreferenceClickListener(this);
        gdriveAccountInfoPref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefsHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        if (appContext == this) {
            appContext = null;
        }
    }

    /**
     * Login rows toggle. If logged in, the row logs out and refreshes at once. If logged out, it
     * starts login, and the outcome shows later through onResume or onActivityResult. Only the Box
     * and Dropbox login rows return true; every other row returns false, including the Drive login
     * row.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == loginBoxPref) {
            if (boxManager.isLoggedIn()) {
                boxManager.logout();
                updateBoxPreferences();
            } else {
                boxManager.login();
            }
            return true;
        } else if (preference == boxAccountInfoPref) {
            showBoxAccountInfo();
        } else if (preference == loginDropboxPref) {
            if (dropboxManager.isLoggedIn()) {
                dropboxManager.logout();
                updateDropboxPreferences();
            } else {
                dropboxManager.login();
            }
            return true;
        } else if (preference == dropboxAccountInfoPref) {
            showDropboxAccountInfo();
        } else if (preference == loginGdrivePref) {
            if (gdriveManager.isLoggedIn()) {
                gdriveManager.logout();
                updateGdrivePreferences();
            } else {
                gdriveManager.login();
            }
        } else if (preference == gdriveAccountInfoPref) {
            showGdriveAccountInfo();
        }
        return false;
    }

    /**
     * Drive rows are not refreshed here; they change on logout or after a handled activity result.
     */
    @Override
    public void onResume() {
        super.onResume();
        dropboxManager.resume();
        boxManager.resume();
        updateBoxPreferences();
        updateDropboxPreferences();
    }

    /**
     * Copies one changed key into the matching static settings field. The field's current value is
     * the default, so a missing key leaves the field unchanged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("dropbox_backup_location")) {
            // Makes the Dropbox folder end with the separator, so "Backups" becomes "Backups/". If
            // that write reaches the watched preferences, this method runs again, but the value
            // now ends with the separator, so no second write happens.
            String location = prefsHelper.getString(key, DropboxSettings.backupLocation);

            if (!location.endsWith(File.separator)) {
                location = (location + File.separator);
                prefsHelper.putString(key, location);
            }

            DropboxSettings.backupLocation = location;

        } else if (key.equals("cloud_backups_local_backups")) {
            // Stored inverted: a saved true sets localBackups to false. The default is the negated
            // current value, so a missing key is negated twice and the field stays unchanged.
            CloudSettings.localBackups = !prefsHelper.getBoolean(key,
                    !CloudSettings.localBackups);

        } else if (key.equals("cloud_backups_save_when_restoring")) {
            CloudSettings.saveWhenRestoring = prefsHelper.getBoolean(key,
                    CloudSettings.saveWhenRestoring);

        } else if (key.equals("cloud_backup_app_data")) {
            CloudSettings.backupAppData = prefsHelper
                    .getBoolean(key, CloudSettings.backupAppData);

        } else if (key.equals("gdrive_backup_location")) {
            GdriveManager.backupLocation = prefsHelper.getString(key,
                    GdriveManager.backupLocation);

        } else if (key.equals("box_backup_location")) {
            BoxSettings.backupLocation = prefsHelper.getString(key,
                    BoxSettings.backupLocation);
        }
    }
}
