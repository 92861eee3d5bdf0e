package com.valdaza.apps.rom.installer.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <p/>
 * An extension of {@link android.content.BroadcastReceiver} that starts the
 * {@link UpdateService} to check for ROM updates. This BroadcastReceiver is
 * triggered by the update alarms scheduled with {@link AlarmScheduler}.
 * </p>
 */
public class UpdateReceiver extends BroadcastReceiver {

  /**
   * The intent's action is not checked. Any broadcast that reaches this receiver starts a check.
   */
  @Override public void onReceive(Context context, Intent intent) {
    Log.i("UpdateReceiver", "Starting service to check for ROM updates...");
    // A failure to enqueue is only printed, and the broadcast still completes.
    try {
      UpdateService.enqueueWork(context, new Intent(context, UpdateService.class));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
