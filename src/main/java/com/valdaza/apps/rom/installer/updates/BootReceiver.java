package com.valdaza.apps.rom.installer.updates;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdaza.apps.rom.installer.util.RecoverySettings;

import java.util.List;

import io.torverel.commons.android.PendingIntentFlags;
import app.prefs.SharedPrefs;

/**
 * <p/>
 * This is a {@link android.content.BroadcastReceiver} which is used to check
 * for ROM updates after the phone boots. If updates have been enabled by the user,
 * the saved update alarms are scheduled again and, if enabled, a check is started
 * right away by broadcasting to the {@link UpdateReceiver}.
 * </p>
 */
public class BootReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    SharedPrefs settings = new RecoverySettings(context);
    // Defaults to false, so nothing is rescheduled on boot until updates have been enabled.
    if (settings.getBoolean("check_updates", false)) {
      Intent alarmintent = new Intent(context, UpdateReceiver.class);
      alarmintent.setAction("com.example.apps.rom.manager.CHECK_ROM_UPDATES");
      // Same target, action and request code 0 as in scheduleDefaultAlarms, so this PendingIntent
      // matches the one already registered and cancelAlarm below can remove it.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmintent,
          PendingIntentFlags.mutabilityFlags(0, true));
      // initialize the alarm scheduler
      AlarmScheduler scheduler = new AlarmScheduler(context);
      // first load the saved alarms for
      // "check_updates_alarm" from SharedPreferences.
      List<AlarmScheduler.Alarm> alarms =
          scheduler.getAlarms("check_updates_alarm");
      // If nothing is saved, getAlarms returns an empty list: the old alarm is still cancelled and
      // nothing is scheduled.
      if (alarms != null) {
        // cancel any pending alarm for the given pendingIntent.
        scheduler.cancelAlarm(pendingIntent);
        // schedule all the alarms from the list of alarms
        // retrieved from preferences.
        scheduler.scheduleAll(alarms, pendingIntent);
      }
      // Defaults to true. A cancelled PendingIntent only skips this immediate check; the alarms
      // set above stay in place.
      if (settings.getBoolean("check_updates_at_boot", true)) {
        try {
          pendingIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
        }
      }
    }
  }
}
