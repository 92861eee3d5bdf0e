package com.valdaza.apps.app.manager.schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

import lib.common.core.apps.manager.actions.AppActions;

/** Arms a schedule's alarm and makes new schedules. */
public class ScheduleHelper {

    private final AlarmManager alarmManager;

    public ScheduleHelper(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The next time of day hour:minute from now (today if still ahead, else tomorrow). */
    public static long nextRunTime(Schedule schedule, long now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now);
        time.set(Calendar.HOUR_OF_DAY, schedule.hour);
        time.set(Calendar.MINUTE, schedule.minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= now) time.add(Calendar.DAY_OF_YEAR, 1);
        return time.getTimeInMillis();
    }

    public void setAlarm(PendingIntent pendingIntent, Schedule schedule) {
        long when = nextRunTime(schedule, System.currentTimeMillis());
        if (schedule.repeating) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
    }

    public void cancelAlarm(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Makes sure the database exists (the boot receiver skips schedules until it does); with
     * rearm, sets the alarms of the enabled schedules again.
     */
    public static void init(Context context, boolean rearm) {
        ScheduleStore store = new ScheduleStore(context);
        store.open(false);
        ScheduleHelper helper = new ScheduleHelper(context);
        for (Schedule schedule : store.getSchedules()) {
            if (rearm && schedule.enabled) helper.setAlarm(schedule.getPendingIntent(context), schedule);
        }
        store.close();
    }

    /** A new, disabled schedule: a daily backup one hour from now. */
    public static Schedule createSchedule(Context context) {
        Schedule schedule = new Schedule();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, 1);
        schedule.hour = time.get(Calendar.HOUR_OF_DAY);
        schedule.minute = time.get(Calendar.MINUTE);
        schedule.action = context.getString(AppActions.actionStringIds[0]);
        schedule.repeating = true;
        return schedule;
    }
}
