/*
 * Binds one Schedule to a row view and writes every edit straight back. Checkbox changes, the time
 * picker and the action list all update the schedule, store it through ScheduleStore and redraw
 * the row with setSchedule. The binding flag stops the checkbox listeners from reacting while
 * setSchedule itself sets the boxes. The enabled box arms or cancels the alarm; other edits re-arm
 * it only while the schedule is on. The ringtone picker is started on the hosting Activity, with
 * the schedule's id left in pendingRingtoneId for whatever handles the result.
 */
package com.valdaza.apps.app.manager.schedules;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jrummyapps.rominstaller.R;

import app.dialog.AlertDialog;
import lib.common.core.apps.manager.actions.AppActions;

/**
 * One row of the schedule list: on/off, time, action, repeat, vibrate and ringtone. Each change is
 * stored at once; turning a schedule on or off arms or cancels its alarm before the listener hears.
 */
public class ScheduleRow {

    public interface ScheduleRowListener {
        void onCheckedChanged(boolean isChecked, Schedule schedule, ScheduleRow scheduleRow);
    }

    /** The id of the schedule whose ringtone the picker (request 1985) is choosing. */
    public static int pendingRingtoneId = -1;

    private final Context context;
    private final View view;
    private final CheckBox enabledBox, repeatingBox, vibrateBox;
    private final TextView timeView, actionView, ringtoneView;
    private Schedule schedule;
    private ScheduleRowListener listener;
    /**
     * True only while setSchedule sets the checkboxes, so the change listeners ignore those
     * programmatic changes.
     */
    private boolean binding;

    public ScheduleRow(LayoutInflater inflater, Context context, Schedule schedule) {
        this.context = context;
        view = inflater.inflate(R.layout.schedule_row, null);
        enabledBox = (CheckBox) view.findViewById(R.id.schedule_enabled);
        repeatingBox = (CheckBox) view.findViewById(R.id.schedule_repeating);
        vibrateBox = (CheckBox) view.findViewById(R.id.schedule_vibrate);
        timeView = (TextView) view.findViewById(R.id.schedule_time);
        actionView = (TextView) view.findViewById(R.id.schedule_action);
        ringtoneView = (TextView) view.findViewById(R.id.schedule_ringtone);
        enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Skips changes made by setSchedule; without this, the first setSchedule in the
                // constructor would arm and save an enabled schedule just by showing it.
                if (binding) return;
                ScheduleRow.this.schedule.enabled = isChecked;
                ScheduleHelper helper = new ScheduleHelper(ScheduleRow.this.context);
                // The alarm is armed or cancelled before save. Cancelling works because
                // getPendingIntent builds an equal PendingIntent for the same id as the one armed
                // earlier.
                if (isChecked) helper.setAlarm(ScheduleRow.this.schedule.getPendingIntent(ScheduleRow.this.context), ScheduleRow.this.schedule);
                else helper.cancelAlarm(ScheduleRow.this.schedule.getPendingIntent(ScheduleRow.this.context));
                save();
                if (listener != null) listener.onCheckedChanged(isChecked, ScheduleRow.this.schedule, ScheduleRow.this);
            }
        });
        CompoundButton.OnCheckedChangeListener optionListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (binding) return;
                // One listener serves both boxes, so it reads both states rather than relying on
                // isChecked.
                ScheduleRow.this.schedule.repeating = repeatingBox.isChecked();
                ScheduleRow.this.schedule.vibrate = vibrateBox.isChecked();
                saveAndRearm();
            }
        };
        repeatingBox.setOnCheckedChangeListener(optionListener);
        vibrateBox.setOnCheckedChangeListener(optionListener);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime();
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAction();
            }
        });
        ringtoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a static before launching so whatever handles request 1985 can tell
                // which schedule the chosen ringtone is for.
                pendingRingtoneId = ScheduleRow.this.schedule.id;
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                if (ScheduleRow.this.schedule.ringtoneUri != null) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ScheduleRow.this.schedule.ringtoneUri));
                }
                ((Activity) ScheduleRow.this.context).startActivityForResult(intent, 1985);
            }
        });
        setSchedule(schedule);
    }

    public void setListener(ScheduleRowListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        binding = true;
        enabledBox.setChecked(schedule.enabled);
        repeatingBox.setChecked(schedule.repeating);
        vibrateBox.setChecked(schedule.vibrate);
        binding = false;
        // Two-digit fields, e.g. hour 7 and minute 5 show as "07:05".
        timeView.setText(String.format("%02d:%02d", schedule.hour, schedule.minute));
        actionView.setText(schedule.action);
        ringtoneView.setText(ringtoneTitle());
    }

    private String ringtoneTitle() {
        // No URI shows the no-ringtone text; a URI RingtoneManager cannot resolve shows as the raw
        // URI string.
        if (schedule.ringtoneUri == null) return context.getString(R.string.schedule_no_ringtone);
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(schedule.ringtoneUri));
        return ringtone != null ? ringtone.getTitle(context) : schedule.ringtoneUri;
    }

    private void pickTime() {
        // Opens in 24-hour mode at the schedule's current time; choosing a time saves the schedule
        // and re-arms it.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                schedule.hour = hour;
                schedule.minute = minute;
                saveAndRearm();
            }
        }, schedule.hour, schedule.minute, true).show();
    }

    private void pickAction() {
        // The list is built from AppActions string ids in their order, and the picked title text
        // itself is stored as the action, not its index.
        final String[] titles = new String[AppActions.actionStringIds.length];
        for (int i = 0; i < titles.length; i++) titles[i] = context.getString(AppActions.actionStringIds[i]);
        new AlertDialog.Builder(context).setTitle(R.string.schedule_action_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        schedule.action = titles[which];
                        saveAndRearm();
                    }
                }).show();
    }

    private void saveAndRearm() {
        // Only an enabled schedule is re-armed. setAlarm with an equal PendingIntent replaces the
        // earlier alarm, so a new time or repeat setting takes effect. Arming happens before the
        // store is written.
        if (schedule.enabled) new ScheduleHelper(context).setAlarm(schedule.getPendingIntent(context), schedule);
        save();
    }

    private void save() {
        ScheduleStore store = new ScheduleStore(context);
        store.open(false);
        store.update(schedule);
        store.close();
        // Redraws the row from the schedule; the binding flag keeps this from re-entering the
        // checkbox listeners.
        setSchedule(schedule);
    }
}
