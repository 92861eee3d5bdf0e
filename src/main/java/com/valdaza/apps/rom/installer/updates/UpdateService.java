/*
 * Runs the update check as JobIntentService work. enqueueWork queues an intent under a fixed job
 * id, and onHandleWork runs UpdateChecker synchronously on the service's worker thread. A found
 * recovery becomes a notification at once, and a found ROM becomes one posted to the main thread.
 */
package com.valdaza.apps.rom.installer.updates;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.valdaza.apps.rom.installer.manifests.types.RomManifestInfo;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest.Recovery;

public class UpdateService extends JobIntentService {

  private UpdateChecker updateChecker;

  public static void enqueueWork(Context context, Intent work) {
    enqueueWork(context, UpdateService.class, 100, work);
  }

  @Override public void onCreate() {
    // The checker is created here and cleared in onDestroy, so it exists for the whole span in
    // which onHandleWork can run.
    updateChecker = new UpdateChecker(this);
    super.onCreate();
  }

  @Override public void onDestroy() {
    updateChecker = null;
    super.onDestroy();
  }

  @Override protected void onHandleWork(@NonNull Intent intent) {
    Log.i("UpdateService", "Checking for ROM updates...");
    // Passing false keeps the check on this worker thread, so the work item lasts until the check
    // finishes.
    updateChecker.checkUpdates(false, new UpdateChecker.Callback() {
      @Override public void onRecoveryFound(Recovery recovery) {
        UpdateChecker.showRecoveryNotification(UpdateService.this, recovery);
      }

      @Override public void onCheckFinished(UpdateChecker.UpdateResult result) {
        // JobIntentService stops itself once its queue is empty; a stopSelf here would end
        // work still queued.
      }

      @Override public void onRomFound(RomManifestInfo manifest) {
        if (manifest != null) {
          // Posted to the main thread: onDestroy may have cleared updateChecker by now.
          new UpdateChecker(UpdateService.this).showUpdateNotification(manifest);
        }
      }
    });
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    return super.onStartCommand(intent, flags, startId);
  }
}
