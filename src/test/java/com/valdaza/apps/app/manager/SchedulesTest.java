/*
 * Checks schedules from the list screen to the service they start. A schedule added and enabled on
 * ScheduleActivity sets a daily alarm at the time from ScheduleHelper.nextRunTime, and firing that
 * alarm's PendingIntent leads to a backup service intent for the installed apps. Other tests write
 * schedules straight into ScheduleStore, opened before use and closed after, then run BootReceiver
 * or send each schedule's PendingIntent themselves. stored reads the saved schedules back so tests
 * can check what the receiver changed, and one test checks nextRunTime against a fixed clock.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.receivers.BootReceiver;
import com.valdaza.apps.app.manager.schedules.Schedule;
import com.valdaza.apps.app.manager.schedules.ScheduleActivity;
import com.valdaza.apps.app.manager.schedules.ScheduleHelper;
import com.valdaza.apps.app.manager.schedules.ScheduleStore;
import com.valdaza.apps.app.manager.types.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Schedules: the list, its alarm, the receiver that runs the action, the boot re-arm. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // The alarm manager shadow records alarms without firing them; the tests fire one by
        // sending its PendingIntent.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void anAddedScheduleTurnedOnFiresAtItsTimeAndBacksUpTheApps() throws Exception {
        ScheduleActivity activity = Robolectric.setupActivity(ScheduleActivity.class);
        // Menu item 1 adds a schedule, which becomes the first row.
        shadowOf(activity).clickMenuItem(1);
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Backup", ((TextView) row.findViewById(R.id.schedule_action)).getText().toString());
        // A newly added schedule is off, so no alarm is set until its box is checked.
        assertNull(alarms.getNextScheduledAlarm());

        ((CheckBox) row.findViewById(R.id.schedule_enabled)).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Schedule added = activity.schedules.get(0);
        // The alarm time must equal nextRunTime for the stored schedule, and an interval of one
        // day marks it as repeating.
        assertEquals(ScheduleHelper.nextRunTime(added, System.currentTimeMillis()), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_next_bar).getVisibility());

        // The alarm goes off: the receiver backs up the user apps in the app action service
        alarm.operation.send();
        // Waits until the fired intent has led to a started service.
        Device.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS", service.getAction());
        ArrayList<AppInfo> apps = service.getParcelableArrayListExtra("app_list");
        List<String> packages = new ArrayList<String>();
        for (AppInfo a : apps) packages.add(a.packageName);
        assertTrue(packages.contains("com.example.notes") && packages.contains("com.example.clock"));
        // The run also stores its time on the schedule, read back through a fresh store.
        assertTrue(stored().get(0).lastRun > 0);
    }

    @Test
    public void aOneShotScheduleTurnsItselfOffAndBootRearmsOnlyEnabledOnes() throws Exception {
        ScheduleStore store = new ScheduleStore(app);
        store.open(false);
        Schedule once = ScheduleHelper.createSchedule(app);
        once.repeating = false;
        once.enabled = true;
        once.action = app.getString(R.string.am_action_clear_cache);
        // The action is the clear-cache string, which picks the clear-cache service action below.
        store.insert(once);
        Schedule off = ScheduleHelper.createSchedule(app);
        store.insert(off);
        store.close();

        // Of the two stored schedules only the one-shot is enabled, so the boot re-arm sets
        // exactly one alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // An interval of 0 shows the alarm does not repeat.
        assertEquals(0, alarm.getIntervalMs());

        alarm.operation.send();
        Device.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("com.example.apps.app.manager.service.ACTION_CLEAR_APP_CACHE",
                shadowOf(app).getNextStartedService().getAction());
        // After its run, the one-shot schedule is saved as disabled.
        assertFalse(stored().get(0).enabled);
    }

    @Test
    public void aScheduleWithAnUnknownActionOrTurnedOffDoesNothing() throws Exception {
        ScheduleStore store = new ScheduleStore(app);
        store.open(false);
        Schedule unknown = ScheduleHelper.createSchedule(app);
        unknown.enabled = true;
        unknown.action = "Not an action";
        store.insert(unknown);
        Schedule off = ScheduleHelper.createSchedule(app);
        store.insert(off);
        store.close();
        // Sends each schedule's PendingIntent directly, as its alarm would.
        unknown.getPendingIntent(app).send();
        off.getPendingIntent(app).send();
        // There is no condition to wait for, so a fixed sleep and a looper drain give any work
        // time before checking that no service was started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theNextRunIsTodayIfStillAheadElseTomorrow() {
        Calendar now = Calendar.getInstance();
        // At 10:30 on the 3rd, an 11:00 run is still ahead and stays on the 3rd, while a 10:30 run
        // is not ahead and moves to the 4th at hour 10.
        now.set(2026, Calendar.MARCH, 3, 10, 30, 0);
        Schedule s = new Schedule();
        s.hour = 11;
        s.minute = 0;
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(ScheduleHelper.nextRunTime(s, now.getTimeInMillis()));
        assertEquals(3, next.get(Calendar.DAY_OF_MONTH));
        s.hour = 10;
        s.minute = 30;
        next.setTimeInMillis(ScheduleHelper.nextRunTime(s, now.getTimeInMillis()));
        assertEquals(4, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Opens a new store, reads all schedules and closes it, so the result reflects what has been
     * saved so far.
     */
    private List<Schedule> stored() {
        ScheduleStore store = new ScheduleStore(app);
        store.open(true);
        List<Schedule> list = store.getSchedules();
        store.close();
        return list;
    }
}
