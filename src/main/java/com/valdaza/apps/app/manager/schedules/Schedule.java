package com.valdaza.apps.app.manager.schedules;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valdaza.apps.app.manager.receivers.ScheduleReceiver;

/**
 * One scheduled app action: the action's title text, the time of day it runs at (daily when
 * repeating, else once), and the ringtone and vibration it signals with.
 */
public class Schedule {

    public int id = -1;
    /** The action's title as shown (AppActions title text), matched by ScheduleReceiver. */
    public String action;
    public int hour, minute;
    public boolean enabled, repeating, vibrate;
    public long lastRun;
    public String ringtoneUri;

    /** The alarm's broadcast to ScheduleReceiver, one per schedule id. */
    public PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, ScheduleReceiver.class)
                .putExtra("actionKey", action).putExtra("scheduleId", id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
