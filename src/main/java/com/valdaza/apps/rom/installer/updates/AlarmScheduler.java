/*
 * Stores update-check alarms in SharedPreferences as one string, rebuilds Alarm objects from it,
 * and registers them with AlarmManager as repeating wakeup broadcasts to UpdateReceiver.
 * saveAlarms writes the first alarm's interval, hour, minute and enabled flag plus the day of
 * every alarm, so every alarm that loadAlarms rebuilds shares those values. Each Alarm gets its
 * trigger time from nextAlarmTime when it is built. scheduleAll first cancels the per-day
 * PendingIntents for days 1 to 7, then sets one repeating alarm per Alarm. scheduleDefaultAlarms
 * chains save, cancel and schedule for four weekly noon alarms.
 */
package com.valdaza.apps.rom.installer.updates;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jrummyapps.rominstaller.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import io.torverel.commons.android.PendingIntentFlags;
import app.prefs.SharedPrefs;

/**
 * Class for scheduling and loading alarms based on a value stored in
 * SharedPreferences
 */
public class AlarmScheduler {

  private AlarmManager alarmManager;
  private Context context;

  public AlarmScheduler(Context context) {
    alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    this.context = context;
  }

  public void cancelAlarm(PendingIntent alarmIntent) {
    Log.i("AlarmHelper", "Cancelled alarm: " + alarmIntent.toString());
    alarmManager.cancel(alarmIntent);
  }

  /**
   * Parses the "interval;hour;minute;days;enabled" string that saveAlarms writes and returns one
   * Alarm per listed day. A missing key, or a string that does not split into exactly five parts,
   * gives an empty list. For example "Weekly;12;0;1,3,5,7;true" gives four enabled weekly alarms
   * at 12:00 on Sunday, Tuesday, Thursday and Saturday.
   */
  public List<Alarm> loadAlarms(SharedPreferences prefs, String key) {
    List<Alarm> alarms = new ArrayList<>();
    String dataString = prefs.getString(key, null);
    if (dataString == null) return alarms;
    // get the elements from the stored setting.
    // The separator is ";"
    String[] alarmArray = dataString.split(";");
    if (alarmArray.length != 5) return alarms;

    List<Integer> days = new ArrayList<>();
    int hour = 12;
    int min = 0;
    long interval = Interval.Weekly.getIntervalMillis();
    boolean enabled;

    // An interval name that matches no constant loads as Weekly (0 would never step nextAlarmTime on).
    for (Interval i : Interval.values()) {
      if (alarmArray[0].equals(i.toString())) {
        interval = i.getIntervalMillis();
        break;
      }
    }

    // If the hour fails to parse, the minute is never read, so both keep their defaults of 12 and
    // 0. If only the minute fails, the parsed hour stays and the minute is 0.
    try {
      hour = Integer.parseInt(alarmArray[1]);
      min = Integer.parseInt(alarmArray[2]);
    } catch (NumberFormatException ignored) {}

    String[] dayz = alarmArray[3].split(",");

    for (String daystring : dayz) {
      try {
        days.add(Integer.parseInt(daystring));
      } catch (NumberFormatException e) {
        // A day that is not a number still yields an alarm, with day -1.
        days.add(-1);
      }
    }

    // Only the exact text "true" enables the alarms; anything else loads them as disabled.
    enabled = alarmArray[4].equals("true");

    for (int day : days) {
      // Each Alarm computes its trigger time on construction, so reloaded alarms point at the next
      // future occurrence rather than at a stored time.
      alarms.add(new Alarm(enabled, day, hour, min, interval));
    }

    return alarms;
  }

  public List<Alarm> getAlarms(String key) {
    return loadAlarms(PreferenceManager.getDefaultSharedPreferences(context), key);
  }

  /**
   * This method saves the alarms to the given SharedPreferences for later
   * retrieval.
   */
  public void saveAlarms(SharedPreferences prefs, String key,
                         List<Alarm> alarms) {
    // An empty list leaves the stored value untouched.
    if (alarms.size() == 0) return;
    String intervalString = "";
    Alarm firstAlarm = alarms.get(0);
    // An interval that matches no constant is stored as an empty name, which loads back as Weekly.
    for (Interval i : Interval.values()) {
      if (firstAlarm.interval == i.getIntervalMillis())
        intervalString = i.toString();
    }
    String hours = String.valueOf(firstAlarm.hour);
    String minutes = String.valueOf(firstAlarm.minute);
    String days = String.valueOf(firstAlarm.dayOfWeek);

    // From the alarms after the first, only dayOfWeek is stored; their own hour, minute, interval
    // and enabled values are not kept.
    for (int i = 1; i < alarms.size(); i++) {
      Alarm a = alarms.get(i);
      days += "," + String.valueOf(a.dayOfWeek);
    }

    String alarmString = intervalString + ";" + hours + ";" + minutes
        + ";" + days + ";" + firstAlarm.enabled;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, alarmString);
    // commit writes synchronously, so a loadAlarms call right after this one sees the new string.
    editor.commit();
  }

  public void saveAlarms(String key, List<Alarm> alarms) {
    saveAlarms(PreferenceManager.getDefaultSharedPreferences(context), key, alarms);
  }

  public void scheduleRepeating(PendingIntent pendingIntent, long triggerTime, long interval) {
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval,
        pendingIntent);
  }

  public void scheduleAll(List<Alarm> alarms, PendingIntent pendingIntent) {
    if (alarms == null) return;
    // Request codes 1 to 7 are the Calendar day constants, so this loop removes the alarms of an
    // earlier schedule before each alarm in the list is set again under its own day's request
    // code.
    for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
      cancelAlarm(alarmIntent(context, day));
    }
    for (Alarm a : alarms) {
      scheduleRepeating(alarmIntent(context, a.dayOfWeek), a.triggerTime,
          a.interval);
    }
  }

  /**
   * Each alarm day has its own PendingIntent (request code = day), so one alarm does not replace
   * another. cancelAlarm(alarmIntent(context, day)) removes that day's alarm.
   */
  public static PendingIntent alarmIntent(Context context, int dayOfWeek) {
    Intent intent = new Intent(context, UpdateReceiver.class);
    intent.setAction("com.example.apps.rom.manager.CHECK_ROM_UPDATES");
    // Because the request code is the day, asking again for the same day returns a PendingIntent
    // that matches the one already registered, which is what lets cancelAlarm find it.
    return PendingIntent.getBroadcast(context, dayOfWeek, intent,
        PendingIntentFlags.mutabilityFlags(0, true));
  }

  /**
   * Sets the calendar to the given weekday, hour and minute within the current week. If that
   * moment is not after now, it adds intervalMillis until it is. With a weekly interval, asking
   * for Tuesday 12:00 on a Wednesday at 13:30 steps to next Tuesday 12:00. With an hourly interval
   * the same request steps hour by hour to Wednesday 14:00.
   */
  public static long nextAlarmTime(int dow, int hour, int minute, long intervalMillis) {
    Calendar cal = Calendar.getInstance();
    long currentTime = cal.getTimeInMillis();

    cal.set(Calendar.DAY_OF_WEEK, dow);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    long alarmTime = cal.getTimeInMillis();

    while (alarmTime <= currentTime) {
      alarmTime += intervalMillis;
    }

    return alarmTime;
  }

  /**
   * Builds weekly 12:00 alarms for Sunday, Tuesday, Thursday and Saturday, saves them under
   * "check_updates_alarm" in the default preferences, schedules them, and then sets
   * "check_updates" to true.
   */
  public static void scheduleDefaultAlarms(Context context) {
    SharedPrefs settings = new SharedPrefs(context);

    long interval = Interval.Weekly.getIntervalMillis();
    Alarm sunday = new Alarm(true, Calendar.SUNDAY, 12, 0, interval);
    Alarm tuesday = new Alarm(true, Calendar.TUESDAY, 12, 0, interval);
    Alarm thursday = new Alarm(true, Calendar.THURSDAY, 12, 0, interval);
    Alarm saturday = new Alarm(true, Calendar.SATURDAY, 12, 0, interval);
    List<Alarm> alarmList = new ArrayList<>();
    alarmList.add(sunday);
    alarmList.add(tuesday);
    alarmList.add(thursday);
    alarmList.add(saturday);

    AlarmScheduler scheduler = new AlarmScheduler(context);

    Intent alarmIntent = new Intent(context, UpdateReceiver.class);
    alarmIntent.setAction("com.example.apps.rom.manager.CHECK_ROM_UPDATES");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
        PendingIntentFlags.mutabilityFlags(0, true));
    scheduler.saveAlarms("check_updates_alarm", alarmList);
    scheduler.cancelAlarm(pendingIntent);
    scheduler.scheduleAll(alarmList, pendingIntent);

    settings.putBoolean("check_updates", true);
  }

  /**
   * Orders alarms by ascending trigger time, so the soonest sorts first; equal times compare as 0.
   */
  public static final Comparator<Alarm> COMPARATOR = new Comparator<Alarm>() {
    public int compare(Alarm lhs, Alarm rhs) {
      if (lhs.triggerTime < rhs.triggerTime) return -1;
      else if (lhs.triggerTime > rhs.triggerTime) return 1;
      else return 0;
    }
  };

  /**
   * The constant name is what saveAlarms stores and loadAlarms matches, so renaming a constant
   * makes saved settings that use the old name reload as Weekly. labelRes is the string resource
   * used to display the choice.
   */
  public enum Interval {
    Hourly(3600000L, R.string.hourly),
    Six_Hours(21600000L, R.string.six_hours),
    Twelve_Hours(43200000L, R.string.twelve_hours),
    Daily(86400000L, R.string.daily),
    Two_Days(172800000L, R.string.two_days),
    Three_Days(259200000L, R.string.three_days),
    Four_Days(345600000L, R.string.four_days),
    Five_Days(432000000L, R.string.five_days),
    Six_Days(518400000L, R.string.six_days),
    Weekly(604800000L, R.string.weekly);

    private long intervalMillis;
    private int labelRes;

    Interval(long intervalMillis, int labelRes) {
      this.intervalMillis = intervalMillis;
      this.labelRes = labelRes;
    }

    public long getIntervalMillis() {
      return intervalMillis;
    }

    public int getLabelRes() {
      return this.labelRes;
    }
  }

  /**
   * One scheduled check: its weekday in Calendar numbering, its time of day and repeat interval,
   * and the absolute time it next fires.
   */
  public static final class Alarm {
    public boolean enabled;
    public int dayOfWeek;
    public int hour;
    public int minute;
    public long interval;
    /**
     * Should be the same as what is returned by {@link AlarmScheduler#nextAlarmTime(int, int, int, long)}
     **/
    public long triggerTime;

    public Alarm() {}

    public Alarm(boolean enabled, int dayOfWeek, int hour, int minute, long interval) {
      this(enabled, dayOfWeek, hour, minute, interval,
          nextAlarmTime(dayOfWeek, hour, minute, interval));
    }

    public Alarm(boolean enabled, int dayOfWeek, int hour, int minute, long interval, long
        triggerTime) {
      this.enabled = enabled;
      this.dayOfWeek = dayOfWeek;
      this.hour = hour;
      this.minute = minute;
      this.interval = interval;
      this.triggerTime = triggerTime;
    }
  }
}
