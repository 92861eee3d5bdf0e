/*
 * Downloads a list of URLs to files, either on a background thread or, when withOptions was used,
 * by passing the list to DownloadService. The with* methods set the context and option flags
 * before start(). The worker thread then takes each DownloadInfo in order, fetches it into a
 * path-plus-.download file with retries and HTTP Range resumption, optionally checks an MD5 hash
 * and renames the file over its destination. Each state change goes through a notify* method,
 * which updates the history database and posts listener calls, broadcasts, notification and dialog
 * updates to MAIN_HANDLER. Running tasks sit in the static ALL_TASKS list.
 */
package com.valdaza.apps.util.download;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.dialog.AlertDialog;

import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.util.download.activities.CancelDownloadActivity;
import com.valdaza.apps.util.download.activities.ManageDownloadsActivity;
import com.jrummyapps.ui.R;

import file.util.Checksums;
import file.util.FileUtils;
import file.util.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A task carries both the options set by the with* builders before start() and the progress state
 * that the worker thread updates, such as currentInfo and currentIndex.
 */
public class DownloadTask {
    private static final String TAG = "com.valdaza.apps.util.download.b";

    /**
     * Holds tasks whose worker thread is running: each is added at the start of the thread and
     * removed after its loop ends. The list is synchronized for single calls, but iteration still
     * needs a lock on the list, which getTaskById takes.
     */
    private static final List<DownloadTask> ALL_TASKS = Collections.synchronizedList(new ArrayList<DownloadTask>());

    /**
     * Public and mutable. Each new task copies these into maxRetries and connectionTimeout when
     * its fields are initialized, so changes reach only tasks created afterwards.
     */
    public static int DEFAULT_MAX_RETRIES = 80;
    /**
     * In milliseconds, default 10 * 1000 = 10,000 ms. It is used both as the HTTP connect timeout
     * and as the sleep before retrying after a timeout or connection error.
     */
    public static int DEFAULT_TIMEOUT = 10 * 1000;

    /** The notification channel of the download notifications (API 26+ shows none without one). */
    private static final String CHANNEL_ID = "downloads";

    /**
     * One 1000 * 1024 = 1,024,000-byte read buffer per task, reused for every chunk of every
     * download; only the worker thread started by start() reads into it.
     */
    private final byte[] BUFFER = new byte[1000 * 1024];

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class. Every
     * notify* method posts its listener, broadcast, notification and dialog work here instead of
     * running it on the download thread.
     */
    protected static final Handler MAIN_HANDLER = new Handler();

    /**
     * Decides useRemoteViews in the constructors: only below Honeycomb are notifications drawn
     * with the custom RemoteViews layout; later versions use NotificationCompat.Builder.
     */
    private static final boolean IS_HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Callbacks are delivered through MAIN_HANDLER, not on the download thread. For each download
     * in start(), onStarted comes first, then possibly onProgress on each whole-percent change,
     * then exactly one of onFinished, onError or onCancelled.
     */
    public interface DownloadListener {
        void onCancelled(DownloadInfo info);

        /**
         * @param info     the current download info
         * @param progress the current download's progress percentage
         */
        void onProgress(DownloadInfo info, int progress);

        /**
         * @param info       the current download being started info
         * @param curIndex   the current index (starts at 1, not 0)
         * @param downloadAl an {@link java.util.List} of all downloads that will
         *                   be performed as part of this DownloadTask
         */
        void onStarted(DownloadInfo info, int curIndex, List<DownloadInfo> downloadAl);

        /**
         * @param info      the current download info (with the state of what finished)
         * @param succeeded whether all downloads of this task have been processed
         */
        void onFinished(DownloadInfo info, boolean succeeded);

        /**
         * errorCode values passed by start(): 1 timeout, 2 checksum mismatch, 3 connection error,
         * 4 not enough space, 5 external storage not mounted, 6 file error, 8 non-200 response, 9
         * malformed URL.
         */
        void onError(DownloadInfo info, int errorCode);
    }

    /**
     * Called through MAIN_HANDLER after the worker thread has gone through the downloads and
     * removed the task from ALL_TASKS.
     */
    public interface DownloadFinishedListener {
        void onFinished(DownloadTask task);
    }

    private DownloadFinishedListener finishedListener;

    /**
     * Row ID in history for the current download, valid only while historyRecorded is true.
     * recordStartInDb sets both, and start() resets historyRecorded for each new download so
     * status updates never touch the previous row.
     */
    private int dbId;
    private DownloadDatabase history;
    private boolean historyRecorded;

    private Context context;
    /**
     * Download order is list order; start() iterates it, and currentIndex counts from 1 as each
     * entry begins.
     */
    private List<DownloadInfo> downloads = new ArrayList<>();
    /**
     * The entry the worker thread is on. Its running field is the cancel flag set by cancel(), its
     * retryCount holds the whole percent done, and its status counts connection attempts.
     */
    private DownloadInfo currentInfo;
    /**
     * Incremented before each download starts, so it is 1-based while a download runs and equals
     * downloads.size() once the last one begins; isFinished() compares against that.
     */
    private int currentIndex = 0;
    private DownloadListener listener;
    private boolean sendBroadcasts;
    private boolean showProgressDialog;
    private boolean showNotification;
    /**
     * True only below Honeycomb. It selects the remoteViews/notification fields over
     * notificationBuilder in every notification update.
     */
    private boolean useRemoteViews;
    private boolean storeInDatabase;
    /**
     * Set by withOptions. start() then hands the whole list to DownloadService and returns without
     * running the download loop here.
     */
    private boolean autoStart;
    private RemoteViews remoteViews;
    /**
     * Used to generate the Notification ID, and also used by the cancel download activity
     */
    private int notificationId;
    /**
     * Left null unless set by withFinishIntent or withNotificationIntents; getFinishIntent builds
     * one lazily when needed.
     */
    private Intent finishIntent;
    private Intent cancelIntent;
    /**
     * Set by notifyFinished to isFinished(), so it is true only when the download that just
     * finished was the last in the list.
     */
    private boolean succeeded;
    private NotificationManager notificationManager;
    /**
     * Created by showProgressDialog; the dialog update methods assume it exists whenever
     * showProgressDialog is true.
     */
    private AlertDialog progressDialog;
    private boolean showPositiveButton;
    private boolean showNegativeButton;
    /**
     * Created in withNotificationIntents and rebuilt in showStartNotification. On Honeycomb and
     * later, the progress and start steps keep changing and re-posting this one builder.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Only set in the RemoteViews branch of showStartNotification. Later RemoteViews updates
     * replace its contentView and post it again under notificationId.
     */
    private Notification notification;

    private int connectionTimeout = DEFAULT_TIMEOUT;

    private int maxRetries = DEFAULT_MAX_RETRIES;

    /**
     * Wraps a single path and URL in one DownloadInfo and goes through the varargs constructor,
     * which feeds the List constructor.
     */
    public DownloadTask(String path, String url) {
        this(new DownloadInfo(path, url));
    }

    /**
     * The arrays are parallel by index, and urls sets the count. For urls of length 3 and paths of
     * length 1, the second and third entries get a null path, which start() later replaces with a
     * file in the download directory. dest and md5Sums are matched the same way, and any of them
     * may be null.
     */
    public DownloadTask(String[] paths, String[] urls, String[] dest, String[] md5Sums) {
        useRemoteViews = !IS_HONEYCOMB_OR_LATER;
        if (urls == null) {
            throw new IllegalArgumentException("Array of URLs cannot be null");
        }

        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            String path = null,
                    destination = null,
                    md5 = null;
            if (paths != null && i < paths.length) {
                path = paths[i];
            }
            if (dest != null && i < dest.length) {
                destination = dest[i];
            }
            if (md5Sums != null && i < md5Sums.length) {
                md5 = md5Sums[i];
            }
            downloads.add(new DownloadInfo(path, url, destination, md5));
        }
    }

    /**
     * Arrays.asList gives a view of the array, but the List constructor copies its entries into
     * downloads, so later reassigning array slots does not affect the task.
     */
    public DownloadTask(DownloadInfo... downloadInfos) {
        this(Arrays.asList(downloadInfos));
    }

    /**
     * Copies the references into this task's own list. The DownloadInfo objects themselves are
     * shared with the caller, so start() writes path, progress and status into them.
     */
    public DownloadTask(List<DownloadInfo> downloadInfos) {
        useRemoteViews = !IS_HONEYCOMB_OR_LATER;
        downloads.addAll(downloadInfos);
    }

    /**
     * Same as the List constructor; Java picks this overload at compile time whenever the
     * argument's static type is ArrayList.
     */
    public DownloadTask(ArrayList<DownloadInfo> downloadInfos) {
        useRemoteViews = !IS_HONEYCOMB_OR_LATER;
        downloads.addAll(downloadInfos);
    }

    /**
     * Called from notifyStarted on MAIN_HANDLER at each new download. It resets the dialog's bar
     * to 0 of 100 and formats R.string.j with the current file name.
     */
    private void setupDialogStarted() {
        progressDialog.getBuilder().setProgress(100, 0, currentInfo.getTimeLeftText());
        progressDialog.reapply();
        progressDialog.getProgressText().setText(context.getString(R.string.j, currentInfo.getName()));
    }

    private void updateDialogProgress() {
        // retryCount holds the whole percent written by the download loop, so the bar goes from 0
        // to 100 across one download.
        progressDialog.updateProgressWithMessage(100, currentInfo.retryCount, currentInfo.getTimeLeftText());
        progressDialog.getProgressBar().setProgress(currentInfo.retryCount);
    }

    private boolean canPostNotifications() {
        // Below API 33 notifications need no runtime permission, so only API 33 and up check
        // POST_NOTIFICATIONS; every notify call in this class is guarded by this.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used to cancel downloads.
     *
     * @return an Intent to use for cancelling the download
     */
    private Intent getCancelIntent() {
        // Built once and cached, so later calls return the same Intent. It carries notificationId,
        // the key getTaskById matches, plus a copy of the download list.
        if (cancelIntent == null) {
            ArrayList<DownloadInfo> downloadAl = new ArrayList<>();
            downloadAl.addAll(downloads);
            cancelIntent = new Intent(context, CancelDownloadActivity.class);
            cancelIntent.putExtra("com.valdaza.apps.NOTIFICATION_ID", notificationId);
            cancelIntent.putParcelableArrayListExtra("com.valdaza.apps.DOWNLOAD_LIST", downloadAl);
        }
        return cancelIntent;
    }

    /**
     * Get a current download task by download ID
     *
     * @param id the unique ID of the download task
     * @return the task with the given ID, null if not found
     */
    public static DownloadTask getTaskById(int id) {
        // Collections.synchronizedList requires callers to hold the list's lock while iterating;
        // without it, a task added or removed by a worker thread could make the loop fail.
        synchronized (ALL_TASKS) {
            for (DownloadTask task : ALL_TASKS) {
                // Tasks that never set up notifications keep notificationId at 0, so an id of 0
                // matches any of them and returns the first.
                if (task.notificationId == id) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Gets all the tasks currently downloading
     */
    public static List<DownloadTask> getAllTasks() {
        // Returns a snapshot copy, so callers can iterate it without locking while tasks come and
        // go.
        return new ArrayList<>(ALL_TASKS);
    }

    private Intent getFinishIntent() {
        // Only built when no Intent was supplied. For a single download it opens the file with
        // ACTION_VIEW, using the MIME type from its extension, and grants read access to the
        // content URI; with several downloads there is no single file to open.
        if (finishIntent == null) {
            if (downloads.size() == 1) {
                // Uses the entry's path after start() has filled in a default. In the shown code
                // this method is reached only from showAllFinishedNotification, after the
                // downloads ran.
                String path = downloads.get(0).path;
                File f = new File(path);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.extensionOf(f.getName()));
                finishIntent = new Intent(Intent.ACTION_VIEW);
                finishIntent.setDataAndType(FileUris.getUri(context, f), mime);
                finishIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Check to see if there is an activity to handle the intent
                PackageManager packageManager = context.getPackageManager();
                // If no installed activity can handle the view Intent, the fallback is
                // ManageDownloadsActivity when downloads are being stored, otherwise an empty
                // Intent.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(finishIntent, 0);
                if (activities.size() == 0) {
                    if (storeInDatabase) {
                        finishIntent = new Intent(context, ManageDownloadsActivity.class);
                    } else {
                        finishIntent = new Intent();
                    }
                }
            } else {
                if (storeInDatabase) {
                    finishIntent = new Intent(context, ManageDownloadsActivity.class);
                } else {
                    finishIntent = new Intent();
                }
            }
        }
        return finishIntent;
    }

    private void notifyCancelled() {
        // History and the resumable flag are updated on the worker thread right away, and the
        // user-visible work is posted. The posted code reads currentInfo when it runs; start()
        // breaks out of its loop right after cancelling, so currentInfo stays on the cancelled
        // entry.
        recordCancelled();
        setDownloading(false);
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancelled(currentInfo);
                }

                if (sendBroadcasts) {
                    Intent cancelled = new Intent("com.valdaza.apps.DOWNLOAD_CANCELLED");
                    cancelled.putExtra("com.valdaza.apps.DOWNLOAD_INFO", currentInfo);
                    context.sendBroadcast(cancelled);
                }

                if (showNotification) {
                    // Drops the ongoing progress notification under notificationId and shows the
                    // separate completed notification under notificationId + 1.
                    cancelNotification();
                    showCompletedNotification();
                }

                if (showProgressDialog) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void startDownloadService() {
        // Only the extras below travel to DownloadService; the listener, progress dialog and
        // database object stay with this instance.
        ArrayList<DownloadInfo> downloadAl = new ArrayList<>();
        downloadAl.addAll(downloads);
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("com.valdaza.apps.EXTRA_DOWNLOAD_LIST", downloadAl);
        intent.putExtra("com.valdaza.apps.CANCEL_DOWNLOAD_INTENT", cancelIntent);
        intent.putExtra("com.valdaza.apps.FINISH_DOWNLOAD_INTENT", finishIntent);
        intent.putExtra("com.valdaza.apps.CONNECTION_TIMEOUT", connectionTimeout);
        intent.putExtra("com.valdaza.apps.MAX_RETRIES", maxRetries);
        intent.putExtra("com.valdaza.apps.SEND_BROADCASTS", sendBroadcasts);
        intent.putExtra("com.valdaza.apps.SHOW_NOTIFICATION_PROGRESS", showNotification);
        intent.putExtra("com.valdaza.apps.STORE_IN_DATABASE", storeInDatabase);
        context.startService(intent);
    }

    private void notifyError(final int errorCode) {
        Log.d(TAG, "Error downloading " + currentInfo.url + " (error #" + errorCode + ")");
        recordFailed();
        setDownloading(false);
        // Captures the entry now because the worker thread goes on to the next download before the
        // posted Runnable runs.
        final DownloadInfo info = currentInfo;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(info, errorCode);
                }

                if (sendBroadcasts) {
                    Intent error = new Intent("com.valdaza.apps.DOWNLOAD_ERROR");
                    error.putExtra("com.valdaza.apps.ERROR_CODE", errorCode);
                    error.putExtra("com.valdaza.apps.DOWNLOAD_INFO", info);
                    context.sendBroadcast(error);
                }

                if (showNotification) {
                    // When the error ends the task (the last entry, or the storage error that
                    // jumps currentIndex to the end), the progress notification is removed;
                    // otherwise it stays for the downloads that follow. The error notification
                    // uses notificationId + 3.
                    if (isFinished()) {
                        cancelNotification();
                    }
                    showErrorNotification(info);
                }

                if (showProgressDialog) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void notifyFinished() {
        // Computed before posting. With 3 downloads, finishing the second leaves currentIndex at
        // 2, so succeeded is false and only the listener and broadcast fire. Finishing the third
        // gives 3 == 3, which also swaps the progress notification for the all-finished one under
        // notificationId + 2 and dismisses the dialog.
        succeeded = isFinished();
        recordFinished();
        setDownloading(false);
        final DownloadInfo info = currentInfo;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(info, succeeded);
                }

                if (sendBroadcasts) {
                    Intent finished = new Intent("com.valdaza.apps.DOWNLOAD_FINISHED");
                    finished.putExtra("com.valdaza.apps.DOWNLOAD_INFO", info);
                    context.sendBroadcast(finished);
                }

                if (showNotification) {
                    if (succeeded) {
                        cancelNotification();
                        showAllFinishedNotification();
                    }
                }

                if (showProgressDialog && succeeded) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void notifyStarted() {
        // Marks the entry as downloading through its resumable flag, then captures entry and index
        // so the posted callbacks describe this download even if the worker has moved on.
        setDownloading(true);
        final DownloadInfo info = currentInfo;
        final int index = currentIndex;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Passes the task's own downloads list rather than a copy.
                    listener.onStarted(info, index, downloads);
                }

                if (sendBroadcasts) {
                    Intent started = new Intent("com.valdaza.apps.DOWNLOAD_STARTED");
                    started.putExtra("com.valdaza.apps.DOWNLOAD_INFO", info);
                    context.sendBroadcast(started);
                }

                if (showNotification) {
                    // Re-posts under the same notification ID with the new file name, 0% progress
                    // and, when there are several downloads, an (index/total) suffix.
                    initProgressNotification();
                }

                if (showProgressDialog) {
                    setupDialogStarted();
                }
            }
        });
    }

    private void notifyUpdated() {
        // Reads currentInfo when the Runnable runs rather than capturing it when posted.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // retryCount is the whole percent computed in the read loop, passed as the
                    // progress argument.
                    listener.onProgress(currentInfo, currentInfo.retryCount);
                }

                if (sendBroadcasts) {
                    Intent updated = new Intent("com.valdaza.apps.DOWNLOAD_UPDATED");
                    updated.putExtra("com.valdaza.apps.DOWNLOAD_INFO", currentInfo);
                    updated.putExtra("com.valdaza.apps.DOWNLOAD_PROGRESS", currentInfo);
                    context.sendBroadcast(updated);
                }

                if (showNotification) {
                    updateProgressNotification();
                }

                if (showProgressDialog) {
                    updateDialogProgress();
                }
            }
        });
    }

    /**
     * resumable is true from notifyStarted until the finish, error or cancel path clears it; a
     * null currentInfo is ignored.
     */
    private void setDownloading(boolean running) {
        if (currentInfo != null) {
            currentInfo.resumable = running;
        }
    }

    /**
     * Runs only once recordStartInDb has stored a row for this download, and marks that row
     * CANCELLED.
     */
    private void recordCancelled() {
        if (historyRecorded) {
            history.open(false);
            history.updateStatus(dbId, "CANCELLED");
            history.close();
        }
    }

    private void recordFailed() {
        // historyRecorded is only true once recordStartInDb stored a row. Database errors are
        // swallowed, so a history failure never turns into a download failure.
        if (storeInDatabase && historyRecorded) {
            try {
                history.open(false);
                history.updateStatus(dbId, "FAILED");
                history.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void recordFinished() {
        // Besides the FINISHED status, this stores the end time and the total size taken from the
        // response in the download loop.
        if (storeInDatabase && historyRecorded) {
            try {
                history.open(false);
                history.updateStatus(dbId, "FINISHED");
                history.updateField(dbId, "end_time", currentInfo.endTime);
                history.updateField(dbId, "length", currentInfo.totalSize);
                history.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void showCompletedNotification() {
        // API 31 and up require every PendingIntent to state its mutability, so FLAG_IMMUTABLE is
        // added there; FLAG_UPDATE_CURRENT replaces the extras of a matching existing
        // PendingIntent.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), pendingIntentFlags);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(currentInfo.getName())
                        .setContentIntent(pendingIntent)
                        .setContentText(context.getString(R.string.b))
                        .setContentInfo(currentInfo.getHost());

        mBuilder.setLights(0xFF0099CC, 300, 400);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS);
        if (canPostNotifications()) {
            // Shown when a download is cancelled. The offset keeps it apart from the progress
            // notification (notificationId), the all-finished one (+ 2) and the error one (+ 3);
            // with notificationId 1000 these are 1000, 1001, 1002 and 1003.
            notificationManager.notify(notificationId + 1, mBuilder.build());
        }
    }

    private void showErrorNotification(DownloadInfo info) {
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), pendingIntentFlags);
        // Find the domain name of the URL
        String contentInfo = info.getHost().replaceFirst("www.", "");
        // Shorten the content to prevent it from being cut off on devices that don't show all the text
        if (contentInfo != null && contentInfo.length() > 20) {
            // Keeps the text at most 20 characters: a host of 25 characters becomes its first 17
            // plus "...", 20 in total.
            contentInfo = contentInfo.substring(0, 17) + "...";
        }

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.f)
                        .setContentTitle(info.getName())
                        .setContentIntent(pendingIntent)
                        .setContentText(context.getString(R.string.g))
                        .setContentInfo(contentInfo);

        mBuilder.setLights(0xFF0099CC, 300, 400);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS);
        if (canPostNotifications()) {
            // Uses notificationId + 3, so an error notification for one download stays visible
            // while the progress notification continues for the next; a later error replaces it.
            notificationManager.notify(notificationId + 3, mBuilder.build());
        }
    }

    private void showAllFinishedNotification() {
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code notificationId + 2 keeps this PendingIntent apart from the cancel
        // PendingIntent made with notificationId, even if their Intents compare equal.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId + 2, getFinishIntent(), pendingIntentFlags);

        // Titled with the first download's name and shows count/count, e.g. "3/3", because it is
        // only shown after the last download finished.
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(downloads.get(0).getName())
                        .setContentIntent(pendingIntent)
                        .setContentText(context.getString(R.string.h))
                        .setContentInfo(getDownloadCount() + "/" + getDownloadCount());

        mBuilder.setLights(0xFF0099CC, 300, 400);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS);
        if (canPostNotifications()) {
            notificationManager.notify(notificationId + 2, mBuilder.build());
        }
    }

    /**
     * Cancels the download progress notification
     */
    public void cancelNotification() {
        // Does nothing unless withNotificationIntents has run, since that is where
        // notificationManager is obtained.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    // <- Progress Notification Methods ->

    private void showStartNotification() {
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Tapping the ongoing notification launches the cancel Intent; request code notificationId
        // separates it from other tasks' PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, getCancelIntent(), pendingIntentFlags);
        // Appends the batch position only for several downloads: with 4 downloads the text is
        // R.string.i followed by " (1/4)"; with one download it is R.string.i alone.
        String time = context.getString(R.string.i) + (getDownloadCount() > 1 ? " (1/" + getDownloadCount() + ")" : "");
        // start() calls this before its thread sets currentInfo, so the first download is used;
        // the dialog's background button may call it later while a download is in progress.
        DownloadInfo info = currentInfo != null ? currentInfo : downloads.get(0);
        if (useRemoteViews) {
            // The pre-Honeycomb branch builds the custom layout with "--" placeholders for the
            // time and progress texts; FLAG_NO_CLEAR keeps the notification from being cleared
            // while it runs.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.g);
            remoteViews.setImageViewResource(R.id.J, android.R.drawable.stat_sys_download);
            remoteViews.setProgressBar(R.id.M, 100, info.retryCount, false);
            remoteViews.setTextViewText(R.id.K, info.getName());
            remoteViews.setTextViewText(R.id.L, "--");
            remoteViews.setTextViewText(R.id.O, "--");
            remoteViews.setTextViewText(R.id.N, time);
            notification = new Notification(android.R.drawable.stat_sys_download, time,
                    System.currentTimeMillis());
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notification);
            }
        } else {
            // setOngoing keeps it in the shade; the bar stays indeterminate until
            // updateProgressNotification posts the first determinate value.
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(info.getName())
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(time)
                    .setContentInfo(context.getString(R.string.download))
                    .setProgress(100, info.retryCount, true);
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    private void recordStartInDb() {
        // Looks for an existing row with the same URL and path, so re-downloading a file updates
        // that row instead of adding another; -1 means no match.
        int rowId = -1;
        for (DownloadDatabase.DownloadRecord record : DownloadDatabase.loadDownloads(history, null)) {
            if (record.url.equals(currentInfo.url) && record.dlPath.equals(currentInfo.path)) {
                rowId = record.id;
                break;
            }
        }
        // Either branch marks the row DOWNLOADING and stores its ID in dbId for the later record*
        // calls. If anything throws, historyRecorded stays false and those calls skip this
        // download.
        try {
            history.open(false);
            if (rowId != -1) {
                history.updateDownload(rowId, currentInfo.getName(), currentInfo.url,
                        currentInfo.path, "DOWNLOADING", false, currentInfo.totalSize,
                        currentInfo.startTime, currentInfo.endTime);
                historyRecorded = true;
                dbId = rowId;
            } else {
                history.insertDownload(currentInfo.getName(), currentInfo.url, currentInfo.path,
                        "DOWNLOADING", false, currentInfo.totalSize,
                        currentInfo.startTime, currentInfo.endTime);
                historyRecorded = true;
                // getLastId is read right after the insert, while the database is still open, to
                // get the new row's ID.
                dbId = history.getLastId();
            }
            history.close();
        } catch (Exception e) {
            historyRecorded = false;
        }
    }

    private void updateProgressNotification() {
        // Called once per whole-percent change. The RemoteViews branch builds a fresh layout with
        // only the bar and two texts set and swaps it into the existing notification; the builder
        // branch makes the bar determinate and shows the time-left text.
        if (useRemoteViews) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.g);
            remoteViews.setProgressBar(R.id.M, 100, currentInfo.retryCount, false);
            remoteViews.setTextViewText(R.id.O, currentInfo.getProgress());
            remoteViews.setTextViewText(R.id.L, currentInfo.getTimeLeftText());
            notification.contentView = remoteViews;
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notification);
            }
        } else {
            notificationBuilder
                    .setProgress(100, currentInfo.retryCount, false);
            notificationBuilder.setContentInfo(currentInfo.getTimeLeftText());
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    private void initProgressNotification() {
        // Runs for each new download. It relies on showStartNotification having created
        // notification (RemoteViews branch) or on notificationBuilder from
        // withNotificationIntents. The bar is reset to 0, and the title and text switch to the new
        // entry, e.g. " (2/3)" for the second of three.
        if (useRemoteViews) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.g);
            remoteViews.setProgressBar(R.id.M, 100, 0, false);
            remoteViews.setTextViewText(R.id.K, currentInfo.getName());
            remoteViews.setTextViewText(R.id.O, "0%");
            remoteViews.setTextViewText(R.id.N, context.getString(R.string.i)
                    + (downloads.size() > 1 ? " (" + currentIndex + "/" + downloads.size() + ")" : ""));
            notification.contentView = remoteViews;
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notification);
            }
        } else {
            notificationBuilder.setProgress(100, 0, true);
            notificationBuilder.setContentTitle(currentInfo.getName());
            notificationBuilder.setContentText(context.getString(R.string.i)
                    + (downloads.size() > 1 ? " (" + currentIndex + "/" + downloads.size() + ")" : ""));
            if (canPostNotifications()) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Starts the download task. If {@link #withProgressDialog(Context, boolean, boolean)} was called,
     * this will show a progress dialog for the download
     */
    public void start() {
        // withOptions, and so withDefaults, sets autoStart. The downloads then run in
        // DownloadService, and none of the notification, dialog, listener or history handling
        // below is done by this instance.
        if (autoStart) {
            startDownloadService();
            return;
        }
        // Both run on the calling thread, before the worker starts.
        if (showNotification) {
            showStartNotification();
        }
        if (showProgressDialog) {
            showProgressDialog();
        }

        new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives the worker its own Looper, which is never looped here; all
                // UI work is posted to MAIN_HANDLER instead.
                Looper.prepare();
                // The task is visible to getTaskById and getAllTasks only while this thread runs.
                ALL_TASKS.add(DownloadTask.this);
                for (DownloadInfo downloadInfo : downloads) {
                    // Per-download state is reset here: historyRecorded, so status updates cannot
                    // touch the previous row, and currentIndex, which moves to the 1-based
                    // position of this entry.
                    currentInfo = downloadInfo;
                    historyRecorded = false;
                    currentIndex++;
                    notifyStarted();

                    // A null path defaults to a file named by getFileName() inside the download
                    // directory from StoragePaths, written back into the DownloadInfo.
                    if (currentInfo.path == null) {
                        File dlDir = StoragePaths.storageChild(StoragePaths.downloadDir);
                        currentInfo.path = new File(dlDir, currentInfo.getFileName()).getAbsolutePath();
                    }

                    // Check if download location is on the SD card
                    if (currentInfo.path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                        // If external storage is not mounted, notify error and return
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // Setting currentIndex to the end makes isFinished() true, so
                            // notifyError removes the progress notification, and break skips every
                            // remaining download.
                            currentIndex = downloads.size();
                            notifyError(5); // external storage not mounted
                            break;
                        }
                    }

                    File destinationFile = new File(currentInfo.path);

                    // Data is written to path + ".download" and only renamed to the real path
                    // after the loop succeeds and any MD5 check passes, so a partial file can be
                    // resumed with a Range request on a later attempt.
                    File file = new File(currentInfo.path + ".download");
                    File downloadFolder = file.getParentFile();

                    if (downloadFolder != null && downloadFolder.isFile()) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            Log.d(TAG, "Failed removing previous file");
                            notifyError(6); // file error
                            continue;
                        }
                    }

                    // If the folder cannot be created, opening the output stream later throws and
                    // the download ends with file error 6.
                    if (downloadFolder != null && !downloadFolder.isDirectory()) {
                        downloadFolder.mkdirs();
                    }

                    // When an expected MD5 is given and the destination already matches it, the
                    // download is reported finished without any network request, and no history
                    // row is written because historyRecorded is still false. A hashing failure
                    // falls through to a normal download.
                    if (!TextUtils.isEmpty(currentInfo.md5)) {
                        if (destinationFile.exists()) {
                            try {
                                String digest = Checksums.md5Hex(destinationFile.getAbsolutePath());
                                if (digest.equals(currentInfo.md5)) {
                                    notifyFinished();
                                    continue;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    URL connectURL;
                    try {
                        // The URL string goes through ExampleHosts.resolve before parsing; an
                        // unparseable result ends this download with error 9 and moves on to the
                        // next.
                        connectURL = new URL(ExampleHosts.resolve(currentInfo.url));
                    } catch (MalformedURLException e) {
                        Log.w(TAG, "Error with URL", e);
                        notifyError(9); // malformed URL
                        continue;
                    }
                    // status counts connection attempts for this download and restarts at 0; an
                    // endTime of -1 stands until the success path sets it.
                    currentInfo.status = 0;
                    currentInfo.startTime = System.currentTimeMillis();
                    currentInfo.endTime = -1L;
                    if (storeInDatabase) {
                        recordStartInDb();
                    }
                    // -1: no error, 1: timeout, 3: connection error, 4: not enough space,
                    // 6: file error, 8: non-200 response
                    int errorCode = -1;
                    // resume and downloadedAlready are recomputed on every attempt from the size
                    // of the .download file.
                    boolean resume = false;
                    long downloadedAlready = 0;
                    // Retries while attempts remain and the task is not cancelled. status is
                    // incremented before each attempt, so with maxRetries 80 the attempts are
                    // numbered 1 to 81 and the loop ends when status reaches 81.
                    while (currentInfo.status <= maxRetries && !currentInfo.running) {
                        // if there failed due to a connection timeout,
                        // try to reconnect again after backing off for a
                        // certain amount of time; other errors (except a
                        // non-200 response) stop retrying
                        if (errorCode == 1 || errorCode == 3) {
                            try {
                                Log.d(TAG, "Sleeping to wait for possible reconnect");
                                // Backs off for connectionTimeout ms, 10,000 by default, before
                                // the next attempt after a timeout or connection error; an
                                // interrupt just ends the wait early.
                                Thread.sleep(connectionTimeout);
                            } catch (Exception ignored) {
                            }
                        } else if (errorCode != -1 && errorCode != 8) {
                            // Errors 4 and 6 stop retrying at once. errorCode is -1 here only
                            // before the first attempt, since every path that stays in the loop
                            // sets a code.
                            break;
                        }
                        if (errorCode == 8 && file.exists()) {
                            // After a non-200 response the partial file is dropped, so the next
                            // attempt asks for the whole file without a Range header.
                            file.delete();
                        }
                        currentInfo.status++;
                        try {
                            // create request
                            HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
                            connection.setConnectTimeout(connectionTimeout);
                            // The read timeout is fixed at 60,000 ms and does not follow
                            // withTimeout; a read that stalls longer throws and is treated as
                            // error 1 with a backoff.
                            connection.setReadTimeout(60000);
                            if (file.exists()) {
                                downloadedAlready = file.length();
                                resume = true;
                            } else {
                                downloadedAlready = 0;
                                resume = false;
                            }
                            try {
                                connection.setRequestMethod("GET");
                            } catch (ProtocolException ignored) {
                            }
                            if (resume) {
                                // Asks only for the bytes not yet on disk: with a 300,000-byte
                                // partial file the header is "bytes=300000-", and the output
                                // stream below appends to that file.
                                connection.setRequestProperty("Range", "bytes=" + downloadedAlready + "-");
                                connection.setDoInput(true);
                                connection.setDoOutput(false);
                            }
                            // connect to server
                            try {
                                int response = connection.getResponseCode();

                                // 302 means redirect, so retry the connection
                                // with the redirect url
                                if (response == HttpURLConnection.HTTP_MOVED_TEMP) {
                                    // A 302 switches connectURL and currentInfo.url to the
                                    // Location header and turns on redirect following for all
                                    // HttpURLConnections in the process. The response then falls
                                    // into the non-200 branch as error 8, so the next attempt uses
                                    // the new URL.
                                    String location = connection.getHeaderField("Location");
                                    Log.i(TAG, "Error 302. Location: " + location.toString());

                                    HttpURLConnection.setFollowRedirects(true);
                                    Log.i(TAG, "Error 302. Changed setFollowRedirects to true");

                                    try {
                                        connectURL = new URL(location);
                                        currentInfo.url = location;
                                        Log.i(TAG, "Error 302. Changed URL to use https. New URL: " + currentInfo.url);
                                    } catch (MalformedURLException ignored) {
                                    }
                                }

                                if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL) {
                                    // For a 206 reply to a Range request, Content-Length counts
                                    // only the bytes still to come.
                                    currentInfo.totalSize = connection.getContentLength();

                                    if (destinationFile.exists()) {
                                        // An existing destination of exactly that size is taken as
                                        // already downloaded: the loop ends with no error and
                                        // nothing is written. A destination of any other size is
                                        // deleted before the transfer.
                                        if (destinationFile.length() == currentInfo.totalSize) {
                                            Log.i(TAG, "Destination file is the same size as the download file. Skipping download...");
                                            errorCode = -1;
                                            break;
                                        } else {
                                            destinationFile.delete();
                                        }
                                    }

                                    // Check if there is enough free space to write the entire file
                                    try {
                                        // Free space is available blocks times block size; e.g.
                                        // 1,000 blocks of 4,096 bytes give 4,096,000 bytes. A
                                        // larger file ends with error 4 without retrying, and any
                                        // failure in this check is ignored so the download
                                        // proceeds.
                                        StatFs stat = new StatFs(file.getParent().toString());
                                        @SuppressWarnings("deprecation")
                                        long availableFileSize = (long) stat.getAvailableBlocks()
                                                * (long) stat.getBlockSize();
                                        if (availableFileSize < currentInfo.totalSize) {
                                            connection.disconnect();
                                            errorCode = 4;
                                            break;
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    BufferedInputStream input;

                                    // get the connection's input stream
                                    try {
                                        // A failure to open the stream counts as connection error
                                        // 3, so the loop backs off and retries.
                                        input = new BufferedInputStream(connection.getInputStream());
                                    } catch (IOException e) {
                                        errorCode = 3;
                                        continue;
                                    }

                                    BufferedOutputStream output;

                                    try {
                                        // Appends when resuming, so the Range bytes continue the
                                        // partial file; otherwise the file is truncated and
                                        // written from the start.
                                        if (resume) {
                                            output = new BufferedOutputStream(new FileOutputStream(file, true));
                                        } else {
                                            output = new BufferedOutputStream(new FileOutputStream(file));
                                        }
                                    } catch (IOException e) {
                                        try {
                                            input.close();
                                        } catch (IOException ignored) {
                                        }
                                        errorCode = 6;
                                        break;
                                    }

                                    try {
                                        while (true) {
                                            // Reads up to BUFFER.length bytes per call; -1 means
                                            // the server finished sending, which is the normal
                                            // end.
                                            int read = input.read(BUFFER);

                                            if (read <= -1) {
                                                errorCode = -1;
                                                break;
                                            }

                                            // Cancellation is checked after each read, before
                                            // writing, so at most one buffer is read after
                                            // cancel(); errorCode -1 then leads to notifyCancelled
                                            // after the retry loop.
                                            if (currentInfo.running) {
                                                errorCode = -1;
                                                break;
                                            }

                                            try {
                                                output.write(BUFFER, 0, read);
                                            } catch (IOException ex) {
                                                try {
                                                    input.close();
                                                } catch (IOException ignored) {
                                                }
                                                errorCode = 6;
                                                break;
                                            }

                                            currentInfo.downloadedBytes += read;

                                            // Percent of totalSize written so far: 512,000 of
                                            // 2,048,000 bytes gives 512,000 * 100 / 2,048,000 =
                                            // 25. The 100L makes the multiplication long
                                            // arithmetic.
                                            int prog = (int) (currentInfo.downloadedBytes * 100L / currentInfo.totalSize);
                                            // Callbacks fire only when the whole percent changes,
                                            // so progress is posted once per percentage step
                                            // rather than once per read.
                                            if (currentInfo.retryCount != prog) {
                                                if (currentInfo.running) {
                                                    errorCode = -1;
                                                    break;
                                                }
                                                currentInfo.retryCount = prog;
                                                notifyUpdated();
                                            }
                                        }
                                    } catch (IOException e) {
                                        try {
                                            output.close();
                                        } catch (IOException ignored) {
                                        }
                                        try {
                                            input.close();
                                        } catch (IOException ignored) {
                                        }
                                        connection.disconnect();
                                        // An I/O error mid-transfer closes both streams and counts
                                        // as a timeout (1): the loop backs off and retries, and
                                        // the next attempt resumes from the bytes already in the
                                        // .download file.
                                        errorCode = 1;
                                        continue;
                                    }

                                    try {
                                        output.close();
                                    } catch (IOException ignored) {
                                    }

                                    try {
                                        input.close();
                                    } catch (IOException ignored) {
                                    }
                                    // Ends the retry loop with the code left by the read loop: -1
                                    // after a full transfer or a cancel, 6 after a write failure.
                                    break;
                                } else {
                                    Log.w(TAG, "non 200 error code=" + response);
                                    // 416: requested range not satisfiable
                                    if (response == 416) {
                                        // A 416 means the requested range cannot be served from
                                        // the partial file, so it is deleted and the next attempt
                                        // starts over.
                                        file.delete();
                                    }
                                    // Any other status becomes error 8, which the loop retries
                                    // without a backoff.
                                    errorCode = 8;
                                }
                            } catch (SocketTimeoutException e) {
                                // Timeouts while connecting or waiting for the status code are
                                // error 1, and other I/O failures are error 3; both are retried
                                // after a backoff.
                                errorCode = 1;
                            } catch (IOException e) {
                                errorCode = 3;
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Connection error", e);
                            errorCode = 3;
                        }
                    }
                    // After the loop, a cancelled download stops the whole task, including
                    // downloads not yet started. An error, including the last one left when
                    // retries run out, is reported, and the task moves on to the next entry.
                    if (currentInfo.running) {
                        notifyCancelled();
                        break;
                    } else if (errorCode != -1) {
                        notifyError(errorCode);
                        continue;
                    } else {
                        // Reached with errorCode -1, which covers both a completed transfer and a
                        // destination that already had the right size.
                        currentInfo.endTime = System.currentTimeMillis();
                    }

                    // The hash is checked on the .download file before it replaces the
                    // destination; a mismatch, or a hash that could not be computed (digest null),
                    // discards the file and reports error 2.
                    if (!TextUtils.isEmpty(currentInfo.md5) && file.exists()) {
                        String digest;
                        try {
                            digest = Checksums.md5Hex(file.getAbsolutePath());
                        } catch (Exception e) {
                            Log.w(TAG, "Error computing MD5", e);
                            digest = null;
                        }
                        if (!currentInfo.md5.equals(digest)) {
                            notifyError(2); // checksum mismatch
                            Log.i(TAG, "MD5 is " + digest + " it should be " + currentInfo.md5);
                            file.delete();
                            continue;
                        }
                    }
                    // Only replace the destination when a download file was written
                    if (file.exists()) {
                        // The old destination is deleted first because File.renameTo does not
                        // replace an existing target on every platform.
                        if (destinationFile.exists()) {
                            destinationFile.delete();
                        }
                        file.renameTo(destinationFile);
                    }
                    // Every download that reaches here counts as finished, and notifyFinished
                    // decides from currentIndex whether it was the last one.
                    notifyFinished();
                }
                // Runs after the last entry, or after a break from cancellation or the storage
                // error; the finished listener, if set, is then called on MAIN_HANDLER's thread.
                ALL_TASKS.remove(DownloadTask.this);
                if (finishedListener != null) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            finishedListener.onFinished(DownloadTask.this);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Gets the DownloadInfo of the download currently being performed
     */
    public DownloadInfo getCurrentInfo() {
        return currentInfo;
    }

    /**
     * Gets the current index of downloads being performed by a DownloadTask
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Gets the number of downloads this DownloadTask will perform
     */
    public int getDownloadCount() {
        return downloads.size();
    }

    /**
     * @return true if the download task is finished with all downloads
     */
    public boolean isFinished() {
        // currentIndex is also set to downloads.size() on the storage error, so true means the
        // loop has reached its last entry or been cut short by that error, not that every download
        // succeeded.
        return getCurrentIndex() == getDownloadCount();
    }

    /**
     * If set to true, the class will send broadcasts in this format:
     * <code>"com.valdaza.apps.(EVENT NAME)"</code>
     * <p>
     * Event names are:
     * <ul>
     * <li>DOWNLOAD_STARTED</li>
     * <li>DOWNLOAD_UPDATED</li>
     * <li>DOWNLOAD_FINISHED</li>
     * <li>DOWNLOAD_CANCELLED</li>
     * <li>DOWNLOAD_ERROR</li>
     * </ul>
     */
    public DownloadTask withBroadcasts(Context context) {
        sendBroadcasts = true;
        // this.context keeps the first context given to any with* method; later ones do not
        // replace it.
        if (this.context == null) {
            this.context = context;
        }
        return this;
    }

    /**
     * Uses default settings for displaying notifications/progress, storing downloads
     * in the internal database (for use with {@link ManageDownloadsActivity}) and
     * sending broadcasts
     */
    public DownloadTask withDefaults(Context context) {
        // Turns all three options on, which also sets autoStart, so start() will delegate to
        // DownloadService.
        return withOptions(context, true, true, true);
    }

    /**
     * @param context           the context used to access the system's notification manager and broadcast downloads
     * @param showNotification  true to display the progress notification in the status bar
     * @param sendBroadcasts    true to allow the service to send broadcasts whenever a download changes stated (useful for updating external UIs)
     * @param storeInDatabase   true to store the downloads in {@link DownloadDatabase}, allowing them to be managed in the {@link ManageDownloadsActivity}
     * @return the current DownloadTask
     */
    public DownloadTask withOptions(Context context, boolean showNotification, boolean sendBroadcasts,
                                    boolean storeInDatabase) {
        // Setting autoStart makes start() skip the in-process loop and pass these flags to
        // DownloadService instead.
        autoStart = true;
        if (this.context == null) {
            this.context = context;
        }
        this.showNotification = showNotification;
        this.sendBroadcasts = sendBroadcasts;
        this.storeInDatabase = storeInDatabase;
        return this;
    }

    /**
     * Sets the connection timeout
     *
     * @param timeout the connection timeout in milliseconds
     * @return the current DownloadTask
     */
    public DownloadTask withTimeout(int timeout) {
        // Used for connect timeouts and the retry backoff; the read timeout in start() stays
        // 60,000 ms.
        connectionTimeout = timeout;
        return this;
    }

    /**
     * Sets a listener for downloads.
     * <p>
     * Only one listener can be attached to a single DownloadTask. Attempting
     * to set a listener for a DownloadTask that already has a listener throws
     * an {@link IllegalStateException}.
     *
     * @param listener a {@link DownloadListener} object to receive the
     *                 callback for downloads
     * @return the current DownloadTask
     */
    public DownloadTask withListener(DownloadListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("Listener already set.");
        }
        this.listener = listener;
        return this;
    }

    /**
     * Sets the Intent to launch when a download completes.
     * <p>
     * Use with {@link #withNotification(Context)}
     *
     * @param finishIntent the Intent to launch when a download completes
     * @return the current DownloadTask
     */
    public DownloadTask withFinishIntent(Intent finishIntent) {
        // Overrides the Intent that getFinishIntent would otherwise build; with notifications on,
        // it is what the all-finished notification launches.
        this.finishIntent = finishIntent;
        return this;
    }

    /**
     * Sets the maximum number of retries to try to reconnect after a connection
     * error was encountered
     *
     * @param retries the maximum number of retries
     * @return the current DownloadTask
     */
    public DownloadTask withMaxRetries(int retries) {
        // Compared against status, which counts attempts, so 0 still allows one attempt and a
        // negative value allows none.
        maxRetries = retries;
        return this;
    }

    /**
     * Will show a progress dialog during the download task. Also allows hiding
     * the positive and negative buttons.
     *
     * @param context           the context to create the progress dialog
     * @param showBkgrndButton  true to show the background button, false otherwise
     * @param showCancelButton  true to show the cancel button, false otherwise
     * @return the current DownloadTask
     */
    public DownloadTask withProgressDialog(Context context, boolean showBkgrndButton, boolean showCancelButton) {
        showProgressDialog = true;
        if (this.context == null) {
            this.context = context;
        }
        // The parameter names are crossed against the fields: showBkgrndButton goes to
        // showNegativeButton, which adds the background button, and showCancelButton goes to
        // showPositiveButton, which adds the cancel button.
        showNegativeButton = showBkgrndButton;
        showPositiveButton = showCancelButton;
        return this;
    }

    /**
     * Displays a progress notification in the status bar until the download
     * finishes
     */
    public DownloadTask withNotification(Context context) {
        return withNotificationAndIntents(context, null, null);
    }

    /**
     * Same as {@link #withNotification(Context)}, but launches a specific
     * Intent when the notification or downloads are clicked
     *
     * @param finishIntent the Intent to launch when the download finishes
     * @param cancelIntent the Intent to launch when a download is clicked
     *                     to cancel the download progress
     * @return the current DownloadTask
     */
    public DownloadTask withNotificationAndIntents(Context context, Intent finishIntent, Intent cancelIntent) {
        // A random ID from 0 to Integer.MAX_VALUE - 1 keeps this task's notifications and
        // PendingIntent request codes apart from other tasks'.
        return withNotificationIntents(context, finishIntent, cancelIntent, new Random().nextInt(Integer.MAX_VALUE));
    }

    public DownloadTask withNotificationIntents(Context context, Intent finishIntent, Intent cancelIntent, int inpNotifyId) {
        if (this.context == null) {
            this.context = context;
        }
        showNotification = true;
        this.cancelIntent = cancelIntent;
        this.finishIntent = finishIntent;
        // The notification manager, channel and builder are set up here, so every later notify
        // call can use them.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 notifications need a channel; creating one with an existing ID does not add
        // a second channel, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Every notification of the task is based on this ID: progress at the ID itself, then + 1,
        // + 2 and + 3; getTaskById also looks tasks up by it.
        notificationId = inpNotifyId;
        return this;
    }

    public void showProgressDialog() {
        // start() calls this before currentInfo is set, so the first download's name is shown.
        DownloadInfo info = currentInfo != null ? currentInfo : downloads.get(0);
        AlertDialog.Builder db = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.download)
                .setIcon(R.drawable.e)
                .setProgressText(info.getName())
                .setIndeterminate("Connecting...");
        if (showPositiveButton) {
            db.setNegativeButton(R.string.c, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel() only raises the flag; the worker notices it after its next read or
                    // at the top of the retry loop, then posts the cancelled callbacks.
                    cancel();
                }
            });
        }
        if (showNegativeButton) {
            db.setPositiveButton(R.string.background, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Sending the dialog to the background turns on the notification if it was
                    // off, so the running download stays visible; later progress then updates it
                    // through the new builder.
                    if (!showNotification) {
                        withNotification(context);
                        showStartNotification();
                    }
                }
            });
        }
        progressDialog = db.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            progressDialog.getIconView().setColorFilter(0xFF0099CC);
        }
        progressDialog.show();
    }

    /**
     * Cancels the download
     */
    public void cancel() {
        // The field named running is the cancel flag read by the worker thread. This needs
        // currentInfo to be set; it is null until the first download begins.
        currentInfo.running = true;
    }

    /**
     * Stores the monitored downloads in the database for this DownloadTask.
     * This allows them to be managed by the {@link ManageDownloadsActivity}.
     * <p>
     * If the {@link #withOptions(Context, boolean, boolean, boolean)} (or
     * {@link #withDefaults(Context)}) method is called, this will be set to
     * true already
     *
     * @param context the context to initialize the {@link DownloadDatabase}
     * @return the current DownloadTask
     */
    public DownloadTask withHistory(Context context) {
        // Creates a new DownloadDatabase for this task alone.
        return withDatabase(new DownloadDatabase(context));
    }

    /**
     * Same as {@link #withHistory(Context)}, but allows using a single
     * DownloadDatabase for multiple downloads (just pass in the database)
     *
     * @param history the DownloadDatabase to record download information in
     * @return the current DownloadTask
     */
    public DownloadTask withDatabase(DownloadDatabase history) {
        // Sets storeInDatabase so start() records each download's row and status in history.
        storeInDatabase = true;
        this.history = history;
        return this;
    }
}
