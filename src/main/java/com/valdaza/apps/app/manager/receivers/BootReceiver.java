/*
 * Re-registers alarms for every enabled schedule stored in the schedules database. It does nothing
 * when the database file is missing or unreadable. The schedules are read in a single open and
 * close of ScheduleStore before any alarm is set. Any exception is logged and the rest of the work
 * is dropped.
 */
package com.valdaza.apps.app.manager.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdaza.apps.app.manager.schedules.ScheduleHelper;
import com.valdaza.apps.app.manager.schedules.ScheduleStore;
import com.valdaza.apps.app.manager.schedules.Schedule;

import java.io.File;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			File scheduleDb = context.getDatabasePath("schedules_info.db");
			if (!scheduleDb.exists() || !scheduleDb.canRead()) {
				Log.e("BootReceiver", "Database not created yet. Skipping schedules");
				return;
			}
			
			ScheduleHelper helper = new ScheduleHelper(context);
			ScheduleStore store = new ScheduleStore(context);
			store.open(false);
			List<Schedule> schedules = store.getSchedules();
			store.close();

			Log.e("BootReceiver", "Scheduling events...");
			PendingIntent pendingSchedule = null;
			for (Schedule schedule : schedules) {
				// A pending intent is built for every schedule, but only enabled ones are handed
				// to setAlarm.
				pendingSchedule = schedule.getPendingIntent(context);
				if (schedule.enabled) {
					helper.setAlarm(pendingSchedule, schedule);
				}
			}
		} catch(Exception e) {
			Log.e("BootReceiver", "Failed loading schedules", e);
		}
	}
}
