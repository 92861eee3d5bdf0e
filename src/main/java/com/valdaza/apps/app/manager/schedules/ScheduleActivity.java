/*
 * Shows the stored schedules as a list and keeps the in-memory list, the list view and the
 * ScheduleStore in step. onCreate loads every schedule from the store into the public schedules
 * list, which the inner adapter reads by position to bind recycled ScheduleRow views. Checking a
 * row recounts the enabled schedules and opens, refreshes or closes the menu helper, tracking that
 * state in the static active flag. Adding a schedule and returning from the ringtone picker both
 * write to the store first and then refresh the list. Each store access opens the store, does one
 * read or write, and closes it again.
 */
package com.valdaza.apps.app.manager.schedules;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.views.ViewUtils;

import lib.common.core.apps.manager.support.Analytics;
import lib.apps.core.app.manager.menu.ScheduleMenuHelper;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends ListActivity {

    /**
     * Shared with the adapter, which indexes it directly, so every change must be made here before
     * notifyDataSetChanged is called.
     */
    public List<Schedule> schedules;
    public ScheduleStore scheduleStore;
    /**
     * True while the menu helper has been opened for at least one enabled schedule; onCreate
     * resets it so a new screen starts closed.
     */
    public static boolean active = false;
    private ScheduleAdapter adapter;
    private ScheduleMenuHelper menuHelper;

    /**
     * Ignores its arguments and decides from the whole list: with zero enabled schedules it closes
     * the helper, on the first enable (active false) it opens it, and on any later change while
     * active it only refreshes it.
     */
    private ScheduleRow.ScheduleRowListener listener = new ScheduleRow.ScheduleRowListener() {

        @Override
        public void onCheckedChanged(boolean isChecked, Schedule schedule, ScheduleRow scheduleRow) {
            if (getEnabledSchedules().isEmpty()) {
                active = false;
                menuHelper.close();
            } else {
                if (!active) {
                    active = true;
                    menuHelper.open();
                } else {
                    menuHelper.refresh();
                }
            }
        }
    };

    /**
     * Builds a new list on each call, empty when no schedule is enabled.
     */
    public List<Schedule> getEnabledSchedules() {
        List<Schedule> enabled = new ArrayList<>();
        for (Schedule s : schedules)
            if (s.enabled)
                enabled.add(s);
        return enabled;
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private class ScheduleAdapter extends BaseAdapter {

        private Context context = ScheduleActivity.this;
        private LayoutInflater inflater = LayoutInflater.from(ScheduleActivity.this);

        public int getCount() {
            return schedules.size();
        }

        public Object getItem(int position) {
            return schedules.get(position);
        }

        public long getItemId(int position) {
            // Ids come from each Schedule's hashCode rather than from its position.
            return schedules.get(position).hashCode();
        }

        public View getView(int position, View contentView, ViewGroup parent) {

            Schedule schedule = (Schedule) getItem(position);

            // A new ScheduleRow is created only when no view is being recycled; the row is kept in
            // the view's tag so a recycled view reuses it and only rebinds the schedule, and the
            // listener is attached once at creation.
            if (contentView == null) {
                final ScheduleRow row = new ScheduleRow(inflater, context, schedule);
                row.setListener(listener);
                contentView = row.getView();
                contentView.setTag(row);
            } else {
                final ScheduleRow row = (ScheduleRow) contentView.getTag();
                row.setSchedule(schedule);
            }

            return contentView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result other than OK, such as a cancelled picker, leaves every schedule unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // result of the ringtone picker
                case 1985:
                    final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // Only the schedule whose id equals the pending ringtone id is updated; the
                    // pending id is reset to -1 so a later result cannot reapply it, and if no id
                    // matches the loop ends without any write.
                    for (Schedule s : schedules)
                        if (s.id == ScheduleRow.pendingRingtoneId) {
                            ScheduleRow.pendingRingtoneId = -1;
                            // The picker returns a null URI when silent is chosen, which clears
                            // the stored ringtone.
                            if (uri == null)
                                s.ringtoneUri = null;
                            else
                                s.ringtoneUri = uri.toString();
                            scheduleStore.open(false);
                            scheduleStore.update(s);
                            scheduleStore.close();
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views the activity
        // creates.
        setTheme(R.style.AmSettingsTheme);
        super.onCreate(savedInstanceState);

        scheduleStore = new ScheduleStore(this);
        menuHelper = new ScheduleMenuHelper(this);
        active = false;
        adapter = new ScheduleAdapter();
        ScheduleHelper.init(this, false);

        scheduleStore.open(false);
        schedules = scheduleStore.getSchedules();
        scheduleStore.close();

        getListView().setAdapter(adapter);
        getListView().setDivider(null);
        // The dividers are removed and replaced by an 8 dp gap, converted to pixels for this
        // screen.
        getListView().setDividerHeight(ViewUtils.dpToPx(this, 8.0F));

        Analytics.trackEvent(this, "premium_app_schedules");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id handled by case 1 in onOptionsItemSelected.
        menu.add(0, 1, 0, "Add schedule").setIcon(R.drawable.am_add_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case 1: {
                // The new schedule is inserted into the store before it is added to the list, so
                // the list only ever shows schedules that have been written.
                Schedule newSchedule = ScheduleHelper.createSchedule(this);
                scheduleStore.open(false);
                scheduleStore.insert(newSchedule);
                scheduleStore.close();
                schedules.add(newSchedule);
                adapter.notifyDataSetChanged();
                return true;
            }
        }
    }
}
