/*
 * Builds the updates tab's view and keeps three things in step: the controls (interval spinner,
 * time button, day boxes, on/off switch), the alarm list stored under one pref key through
 * AlarmScheduler, and the alarms handed to the system. The constructor reads the stored list once
 * to seed the controls, and only then attaches the listeners. Each listener ends in
 * saveAndSchedule, which cancels the stored alarms, rewrites the list from the controls and, while
 * the switch is on, schedules it again. showAlarms re-reads the stored list after a change, so its
 * rows show what was saved rather than what the controls hold.
 */
package com.valdaza.apps.rom.installer.updates;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jrummyapps.rominstaller.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.prefs.SharedPrefs;

/**
 * The updates tab: the saved update-check alarms (pref "check_updates_alarm": day, time,
 * interval, on/off) and the "check_updates" switch. Switching on schedules the saved alarms, or
 * the default set when none is saved; switching off cancels them. A new interval, time or set of
 * days is saved and, while checks are on, scheduled in place of the old alarms.
 */
public class UpdatesContent {

  private static final String KEY = "check_updates_alarm";
  private static final AlarmScheduler.Interval[] INTERVALS = AlarmScheduler.Interval.values();

  private final Activity activity;
  private final View rootView;
  private final AlarmScheduler scheduler;
  private final SharedPrefs settings;
  private final CompoundButton checkUpdates;
  private final Spinner intervalView;
  private final Button timeView;
  private final LinearLayout alarmsView;
  /**
   * Box i stands for day Days.DAY_NUMBERS[i]; checkedDays depends on the two arrays keeping the
   * same order.
   */
  private final CheckBox[] dayViews = new CheckBox[Days.DAY_NUMBERS.length];
  /**
   * getWeekdays is indexed by the Calendar day constants 1 to 7, with index 0 unused, which is why
   * showAlarms checks that range before indexing.
   */
  private final String[] dayNames = new DateFormatSymbols().getWeekdays();

  // What the controls show; the default set's values while nothing is saved
  private int interval = AlarmScheduler.Interval.Weekly.ordinal();
  private int hour = 12;
  private int minute = 0;

  public UpdatesContent(Activity activity, LayoutInflater inflater, ViewGroup container) {
    this.activity = activity;
    scheduler = new AlarmScheduler(activity);
    settings = new SharedPrefs(activity);
    rootView = inflater.inflate(R.layout.updates_content, container, false);
    checkUpdates = (CompoundButton) rootView.findViewById(R.id.check_updates);
    intervalView = (Spinner) rootView.findViewById(R.id.update_interval);
    timeView = (Button) rootView.findViewById(R.id.update_time);
    alarmsView = (LinearLayout) rootView.findViewById(R.id.update_alarms);

    // Every stored alarm adds its day, but only the first alarm seeds the interval and time. This
    // holds because saveAndSchedule writes the same interval and time into every alarm.
    List<AlarmScheduler.Alarm> saved = scheduler.getAlarms(KEY);
    List<Integer> days = new ArrayList<>();
    for (AlarmScheduler.Alarm a : saved) days.add(a.dayOfWeek);
    if (saved.isEmpty()) {
      days.add(Calendar.SUNDAY);
      days.add(Calendar.TUESDAY);
      days.add(Calendar.THURSDAY);
      days.add(Calendar.SATURDAY);
    } else {
      // A stored interval that matches no Interval falls back to Weekly inside indexOf.
      interval = indexOf(saved.get(0).interval);
      hour = saved.get(0).hour;
      minute = saved.get(0).minute;
    }

    String[] labels = new String[INTERVALS.length];
    for (int i = 0; i < labels.length; i++) labels[i] = activity.getString(INTERVALS[i].getLabelRes());
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, labels);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    intervalView.setAdapter(adapter);
    intervalView.setSelection(interval);
    intervalView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports its starting selection, and that position equals interval.
        // Returning early here keeps the stored alarms from being rewritten just because the tab
        // opened.
        if (position == interval) return;
        interval = position;
        saveAndSchedule();
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {}
    });

    showTime();
    timeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The last argument asks for a 24-hour picker, and it opens at the time the button shows.
        new TimePickerDialog(UpdatesContent.this.activity, new TimePickerDialog.OnTimeSetListener() {
          @Override public void onTimeSet(TimePicker view, int hourOfDay, int min) {
            hour = hourOfDay;
            minute = min;
            showTime();
            saveAndSchedule();
          }
        }, hour, minute, true).show();
      }
    });

    LinearLayout daysView = (LinearLayout) rootView.findViewById(R.id.update_days);
    String[] shortNames = new DateFormatSymbols().getShortWeekdays();
    for (int i = 0; i < dayViews.length; i++) {
      final CheckBox box = new CheckBox(activity);
      box.setText(shortNames[Days.DAY_NUMBERS[i]]);
      // The boxes are checked before their listener is attached, so restoring them saves nothing.
      box.setChecked(days.contains(Days.DAY_NUMBERS[i]));
      box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
          // The stored format can't hold an empty set of days: the last day stays checked.
          if (!checked && checkedDays().isEmpty()) {
            // Re-checking the box runs this listener again with checked true, so saveAndSchedule
            // then saves the same set of days.
            box.setChecked(true);
            return;
          }
          saveAndSchedule();
        }
      });
      dayViews[i] = box;
      daysView.addView(box);
    }

    // The switch is restored before its listener is attached, so opening the tab neither saves nor
    // schedules anything.
    checkUpdates.setChecked(settings.getBoolean("check_updates", false));
    checkUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        // With nothing stored, the controls already show the default set's values, so switching on
        // takes the default path.
        if (checked && scheduler.getAlarms(KEY).isEmpty()) {
          // Saves and schedules the default set, then sets "check_updates"
          AlarmScheduler.scheduleDefaultAlarms(UpdatesContent.this.activity);
          showAlarms();
        } else {
          // Switching off stores false, and saveAndSchedule then cancels the alarms and saves them
          // with enabled false without scheduling them.
          settings.putBoolean("check_updates", checked);
          saveAndSchedule();
        }
      }
    });
    showAlarms();
  }

  public View getRootView() {
    return rootView;
  }

  /** Cancels the saved alarms, saves the ones the controls show and, while checks are on, schedules them. */
  private void saveAndSchedule() {
    // The old list is read before saveAlarms overwrites it, so each alarm that was stored gets its
    // cancel.
    for (AlarmScheduler.Alarm a : scheduler.getAlarms(KEY)) {
      scheduler.cancelAlarm(AlarmScheduler.alarmIntent(activity, a.dayOfWeek));
    }
    // The alarms take their on flag from the switch, so changing the interval, time or days keeps
    // the current on/off state.
    boolean enabled = checkUpdates.isChecked();
    long millis = INTERVALS[interval].getIntervalMillis();
    List<AlarmScheduler.Alarm> alarms = new ArrayList<>();
    // Each checked day gets one alarm with the same time and interval. For example, Sunday and
    // Thursday at 12:00, weekly, give two alarms.
    for (int day : checkedDays()) {
      alarms.add(new AlarmScheduler.Alarm(enabled, day, hour, minute, millis));
    }
    scheduler.saveAlarms(KEY, alarms);
    if (enabled) {
      // The same PendingIntent BootReceiver and scheduleDefaultAlarms pass
      PendingIntent pendingIntent = AlarmScheduler.alarmIntent(activity, 0);
      scheduler.scheduleAll(alarms, pendingIntent);
    }
    showAlarms();
  }

  private List<Integer> checkedDays() {
    List<Integer> days = new ArrayList<>();
    for (int i = 0; i < dayViews.length; i++) {
      if (dayViews[i].isChecked()) days.add(Days.DAY_NUMBERS[i]);
    }
    return days;
  }

  /** One row per saved alarm: day, time, interval, on/off. */
  private void showAlarms() {
    // The rows are rebuilt from scratch on every call, so repeated calls never stack rows.
    alarmsView.removeAllViews();
    List<AlarmScheduler.Alarm> alarms = scheduler.getAlarms(KEY);
    if (alarms.isEmpty()) {
      TextView row = new TextView(activity);
      row.setText(R.string.updates_none);
      alarmsView.addView(row);
    }
    for (AlarmScheduler.Alarm a : alarms) {
      TextView row = new TextView(activity);
      // A stored day number outside 1 to 7 shows as "?" instead of indexing past dayNames.
      String day = a.dayOfWeek >= 1 && a.dayOfWeek <= 7 ? dayNames[a.dayOfWeek] : "?";
      // Locale.US keeps the digits ASCII, so Tuesday at 7:05 shows as "Tuesday  07:05", followed
      // by the interval label and on or off.
      row.setText(String.format(Locale.US, "%s  %02d:%02d  %s  %s", day, a.hour, a.minute,
          activity.getString(INTERVALS[indexOf(a.interval)].getLabelRes()),
          activity.getString(a.enabled ? R.string.updates_on : R.string.updates_off)));
      alarmsView.addView(row);
    }
  }

  private void showTime() {
    timeView.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
  }

  private static int indexOf(long intervalMillis) {
    for (AlarmScheduler.Interval i : INTERVALS) {
      if (i.getIntervalMillis() == intervalMillis) return i.ordinal();
    }
    // Any interval length that no Interval has maps to Weekly, so the result is always a valid
    // index into INTERVALS.
    return AlarmScheduler.Interval.Weekly.ordinal();
  }
}
