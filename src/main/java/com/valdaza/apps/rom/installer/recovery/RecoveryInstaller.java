/*
 * Downloads a recovery image and any helper binaries its install command needs, then flashes it
 * through shell commands and reports the outcome. confirmInstall asks the user, installRecovery
 * stores the callback, downloadAndFlash queues missing files and flashRecovery runs on a worker
 * thread, trying the flash command, then the recovery command, then a raw dd onto the recovery
 * partition. On success the recovery type and name are saved to RecoverySettings, and results are
 * posted back through a shared static Handler, where a message, the callback or an HTML error
 * dialog is shown.
 */
package com.valdaza.apps.rom.installer.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.devspark.appmsg.AppMsg;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest.Recovery;
import com.valdaza.apps.rom.installer.util.PartitionFinder;
import com.valdaza.apps.rom.installer.util.RecoverySettings;
import com.valdaza.apps.util.download.DownloadInfo;
import com.valdaza.apps.util.download.DownloadTask;
import com.valdaza.apps.util.download.DownloadTask.DownloadListener;
import com.jrummyapps.rominstaller.R;

import app.dialog.AlertDialog;
import shell.ExternalStorage;
import shell.exec.Shell.Result;
import app.ui.font.FontHelper;
import file.util.StoragePaths;
import app.prefs.ImageLoader;
import app.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoveryInstaller {

    /**
     * Bound to the looper of the thread that initialises the class; flashRecovery posts its dialog
     * and message work here from its worker thread.
     */
    private static final Handler mainHandler = new Handler();

    private Context context;
    /**
     * Set by installRecovery and read after a successful flash; a later call replaces the callback
     * for any flash still running.
     */
    private InstallCallback listener;
    /**
     * Written by the worker thread and read in the posted runnable; it holds the outcome of the
     * last command tried.
     */
    private Result result;

    /**
     * Called on the handler's thread once a recovery has been flashed successfully.
     */
    public interface InstallCallback {
        public void onInstalled(final Recovery recovery);
    }

    public RecoveryInstaller(Context context) {
        this.context = context;
    }
    /**
     * Shows an indeterminate progress dialog, then does all file and shell work off the UI thread
     * so the dialog stays responsive.
     */
    private void flashRecovery(final Recovery info) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessageTypeface(FontHelper.getRobotoLight(context.getAssets()))
                .setTitleTypeface(FontHelper.getRobotoRegular(context.getAssets()))
                .setTitleRes(R.string.flash_progress_title)
                .setProgressText("Flashing " + info.name + " ...")
                .setIndeterminateProgress(info.getFileName())
                .show();

        new Thread() {
            @Override
            public void run() {
                // Gives the worker thread a looper, which Android requires before a Handler is
                // created on that thread.
                Looper.prepare();

                String dir = getDownloadDir(context);
                // replaceFirst treats the storage path as a regular expression; the result places
                // the image path under /sdcard rather than the absolute primary storage path.
                dir = dir.replaceFirst(StoragePaths.primaryStorage.getAbsolutePath(), "/sdcard");
                // Takes the text after the last separator, so a URL ending in a/b/twrp.img yields
                // twrp.img; with no separator, lastIndexOf gives -1 and the whole URL is used.
                String file = info.url.substring(info.url.lastIndexOf(File.separator) + 1);
                File[] assets = new File[5];

                assets[0] = new File(dir, file);
                assets[1] = new File(context.getFilesDir(), "tegra_flash_image");
                assets[2] = new File(context.getFilesDir(), "flash_image");
                assets[3] = new File(context.getFilesDir(), "loki_flash");
                assets[4] = new File(context.getFilesDir(), "loki_patch");

                // Only files already present get mode 0755 and owner 0:0, which lets the helper
                // binaries execute; missing ones are skipped quietly.
                for (File asset : assets) {
                    if (asset.exists()) {
                        ExternalStorage.run("chmod 0755 \"" + asset + "\"");
                        ExternalStorage.run("chown 0:0  \"" + asset + "\"");
                    }
                }

                new File(shell.DevicePaths.of("/sdcard/clockworkmod")).mkdirs();

                // The flash command runs first, then the recovery command, then dd of the image
                // onto the partition PartitionFinder reports; each step runs only if the previous
                // one failed, and result keeps the last outcome.
                result = ExternalStorage.run(info.getFlashCommand(context));
                if (!result.isSuccess()) {
                    result = ExternalStorage.run(info.getRecoveryCommand(context));
                    if (!result.isSuccess()) {
                        // Errors while locating the partition are swallowed, leaving result as the
                        // recovery command's failure; dd runs only when a partition path is found.
                        try {
                            String partition = PartitionFinder.getPartitionPath(context, "recovery");
                            if (!TextUtils.isEmpty(partition)) {
                                String command = String.format("dd if=%s of=%s",
                                        info.getFile(context), partition);
                                result = ExternalStorage.run(command);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Remembers which recovery is now installed; both keys are written only after a
                // successful command.
                if (result.isSuccess()) {
                    // Update the current recovery details
                    SharedPrefs settings = new RecoverySettings(context);
                    settings.putString("current_recovery", info.getTypeLabel());
                    settings.putString("latest_recovery_info", info.name);
                }

                // The error dialog shows this flash command even when a later step was the last
                // command run.
                final String command = info.getFlashCommand(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread; the AppMsg calls cast context to Activity,
                        // so the installer must be built with an Activity.
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            AppMsg.makeText((Activity) context, "Success", AppMsg.STYLE_CONFIRM).show();
                            if (listener != null)
                                listener.onInstalled(info);
                        } else {
                            AppMsg.makeText((Activity) context, "Failed", AppMsg.STYLE_ALERT).show();
                            StringBuilder sb = new StringBuilder();
                            sb.append("<strong>The recovery failed to install!</strong>");
                            sb.append("<br><br>");
                            sb.append("<font color=\"#aeaeae\"><big>Command:</big></font>");
                            sb.append("<br>");
                            sb.append("<small>" + command + "</small>");
                            // Output is added only when stderr is non-null, and then stdout and
                            // stderr are joined and their newlines turned into <br> for the HTML
                            // message.
                            if (result.stderr != null) {
                                sb.append("<br><br>");
                                sb.append("<font color=\"#aeaeae\"><big>Output:</big></font>");
                                sb.append("<br>");
                                String note = (result.stdout + result.stderr).replaceAll("\n", "<br>");
                                sb.append("<small>" + note + "</small>");
                            }
                            // An empty message is set at build time and replaced below with the
                            // HTML body through the dialog's message view.
                            AlertDialog noteDialog = new AlertDialog.Builder(context)
                                    .setMessageTypeface(FontHelper.getRobotoLight(
                                            context.getAssets()))
                                    .setTitleTypeface(FontHelper.getRobotoRegular(
                                            context.getAssets()))
                                    .setTitle(info.name)
                                    .setMessage("")
                                    .setPositiveButton(R.string.error_dialog_button, AlertDialog.dismissListener)
                                    .create();
                            noteDialog.getMessageView().setText(Html.fromHtml(sb.toString()));
                            noteDialog.show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A saved recovery_download_directory_preference wins; otherwise the default is the
     * romtoolbox/recoveries folder on external storage, or the app's files directory when external
     * storage is not writable.
     */
    public static String getDownloadDir(Context context) {
        SharedPrefs settings = new SharedPrefs(context);
        String defaultPath = ExternalStorage.getExternalStoragePath() + File.separator +
                "romtoolbox" + File.separator + "recoveries";
        if (!ImageLoader.isExternalWritable()) {
            defaultPath = context.getFilesDir().getAbsolutePath();
        }
        return settings.getString("recovery_download_directory_preference", defaultPath);
    }

    public void downloadAndFlash(final Recovery info) {
        // Resolves and stores info.installCommand: dd onto the recovery partition, else flash_image.
        info.getInstallCommand(context);

        // Collects only files not already on disk, so a second install of the same recovery skips
        // the download step.
        List<DownloadInfo> downloads = new ArrayList<>();

        String dir = getDownloadDir(context);
        String file = info.url.substring(info.url.lastIndexOf(File.separator) + 1);

        File recovery = new File(dir, file);
        if (!recovery.exists()) {
            downloads.add(new DownloadInfo(info.url, recovery.getAbsolutePath()));
        }

        // tegra_flash_image is tested first because its name contains flash_image; the else-if
        // keeps a tegra command from also fetching the plain flash_image tool.
        if (info.installCommand.contains("tegra_flash_image")) {
            File flash = new File(context.getFilesDir(), "tegra_flash_image");
            if (!flash.exists()) {
                String url = "https://downloads.example/android/recoveries/assets/tegra_flash_image";
                downloads.add(new DownloadInfo(url, flash.getAbsolutePath()));
            }
        } else if (info.installCommand.contains("flash_image")) {
            File flash = new File(context.getFilesDir(), "flash_image");
            if (!flash.exists()) {
                String url = "https://downloads.example/android/recoveries/assets/flash_image";
                downloads.add(new DownloadInfo(url, flash.getAbsolutePath()));
            }
        }

        // The loki tools are checked separately, so a command naming both fetches both.
        if (info.installCommand.contains("loki_flash")) {
            File loki = new File(context.getFilesDir(), "loki_flash");
            if (!loki.exists()) {
                String url = "https://downloads.example/android/recoveries/assets/loki_flash";
                downloads.add(new DownloadInfo(url, loki.getAbsolutePath()));
            }
        }

        if (info.installCommand.contains("loki_patch")) {
            File loki = new File(context.getFilesDir(), "loki_patch");
            if (!loki.exists()) {
                String url = "https://downloads.example/android/recoveries/assets/loki_patch";
                downloads.add(new DownloadInfo(url, loki.getAbsolutePath()));
            }
        }

        // With nothing missing the flash starts at once; otherwise it waits for the download task
        // to finish.
        if (downloads.size() > 0) {
            new DownloadTask(downloads)
                    .withProgressDialog(context, false, true)
                    .withListener(new DownloadListener() {
                        @Override
                        public void onStarted(DownloadInfo info, int totalSize, List<DownloadInfo> allDownloads) {

                        }

                        @Override
                        public void onProgress(DownloadInfo info, int progress) {

                        }

                        @Override
                        public void onError(DownloadInfo info, int errorCode) {
                            AppMsg.makeText((Activity) context, "Download Failed!", AppMsg.STYLE_ALERT).show();
                        }

                        @Override
                        public void onCancelled(DownloadInfo info) {
                            AppMsg.makeText((Activity) context, "Cancelled", AppMsg.STYLE_CONFIRM).show();
                        }

                        @Override
                        public void onFinished(DownloadInfo download, boolean sameData) {
                            // Flashing goes ahead only when the task reports sameData as true;
                            // otherwise no flash starts from here.
                            if (sameData) {
                                flashRecovery(info);
                            }
                        }
                    }).start();
        } else {
            flashRecovery(info);
        }
    }

    /**
     * Stores the callback in the shared listener field before starting, so flashRecovery can
     * report success to it.
     */
    public void installRecovery(final Recovery info, InstallCallback listener) {
        this.listener = listener;
        downloadAndFlash(info);
    }

    /**
     * Asks the user first; only the positive button calls installRecovery, while the negative one
     * just dismisses.
     */
    public void confirmInstall(final Recovery info, final InstallCallback listener) {
        AlertDialog d = new AlertDialog.Builder(context, AlertDialog.styleDefault)
                .setIcon(R.drawable.confirm_install_icon)
                .setTitle("CONFIRM INSTALL")
                .setMessage("Are you sure you want to flash " + info.name + "?")
                .setNegativeButton(R.string.confirm_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        installRecovery(info, listener);
                    }
                }).create();
        // Bolds the name and greys its version: Foo v. 2.1 becomes <strong>Foo </strong><font
        // color=#919191><small>v. 2.1</small></font>; without v. in the name the whole name is
        // bold and the closing tags have no matching opening ones.
        String name = info.name;
        name = name.replace("v. ", "</strong>" +
                "<font color=\"#919191\">" +
                "<small>v. ");
        name += "</small></font>";
        name = "<strong>" + name;
        String message = "Are you sure you want to flash " + name + "?";
        // Replaces the plain message set in the builder with the HTML version built above.
        d.getMessageView().setText(Html.fromHtml(message));
        d.getMessageView().setTypeface(FontHelper.getRobotoLight(context.getAssets()));
        d.getPositiveButton().setTextColor(context.getResources().getColor(R.color.positive_button_text));
        // The blue tint is applied only from API level 8 (Froyo) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            d.getIconView().setColorFilter(0xFF0099CC);
        d.show();
    }

}
