/*
 * Exercises the scheduled update checks under Robolectric, end to end: turning the check on in the
 * updates tab, the alarms that arms, the receiver and job service a fired alarm drives, and the
 * notifications the check posts. The shadow AlarmManager's scheduled list is the record of what is
 * armed. fireAlarmAndRunCheck takes the system's part: it fires the first alarm, confirms the work
 * was queued as a job, and runs the service's work by hand. The last two tests call UpdateChecker
 * and AlarmScheduler directly to pin down the version ordering and the saved alarm format.
 */
package com.valdaza.apps.rom.installer.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RecoveryListActivity;
import com.valdaza.apps.rom.installer.activities.RomDetailsActivity;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.fragments.UpdatesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private Application app;
    /**
     * Shadow of the application's AlarmManager; getScheduledAlarms lists only what is armed at
     * that moment and shrinks when alarms are cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        start.Start.createProviders();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Granted so the check's notifications can be posted on API levels that require this
        // runtime permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // JobIntentService keeps each service's enqueuer (with an earlier test's JobScheduler) in a
        // static map: start each test with a fresh one, as a fresh process would
        java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, hence setAccessible and get(null) with no instance.
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Runs every task queued on the main looper, so broadcasts, receivers and posted UI updates
     * take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return alarms.getScheduledAlarms();
    }

    /** The alarm fires: the receiver enqueues the job, which the system then runs. */
    private Notification fireAlarmAndRunCheck(int notificationId) throws Exception {
        // Only the first armed alarm is fired; its PendingIntent reaches the receiver once the
        // main looper is idled.
        scheduled().get(0).operation.send();
        idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The enqueued work must appear as a pending JobScheduler job with id 100; without it the
        // alarm never reached the enqueue.
        assertNotNull(jobs.getPendingJob(100));
        // The test runs the job itself: the service is created and its onHandleWork is called
        // directly with a plain intent.
        UpdateService service = Robolectric.setupService(UpdateService.class);
        service.onHandleWork(new Intent(app, UpdateService.class));
        idle();
        // the job queue, not the finished check, ends the service: work queued meanwhile still runs
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Yields null when the check posted nothing under that id, which the no-newer-ROM test
        // relies on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
    }

    @Test
    public void theUpdatesTabSchedulesOneAlarmPerDayAndCancelsThem() {
        RomInstallerActivity activity = Robolectric.setupActivity(RomInstallerActivity.class);
        idle();
        // The sliding menu frame's first child is its list of tabs; position 4 must open
        // UpdatesFragment.
        ListView tabs = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.menu_frame)).getChildAt(0);
        activity.getSlidingMenu().showMenu();
        tabs.performItemClick(null, 4, 4);
        idle();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(tab instanceof UpdatesFragment);
        CompoundButton checkUpdates = (CompoundButton) tab.getView().findViewById(R.id.check_updates);
        LinearLayout rows = (LinearLayout) tab.getView().findViewById(R.id.update_alarms);
        assertFalse(checkUpdates.isChecked());
        // With no alarms saved, the rows container holds a single placeholder text.
        assertEquals("No update checks saved", ((TextView) rows.getChildAt(0)).getText().toString());

        // Turning the switch on arms the four default weekly checks at once, with no looper idling
        // needed.
        checkUpdates.performClick();
        assertEquals(4, scheduled().size());
        Calendar when = Calendar.getInstance();
        // Sized 8 so Calendar.DAY_OF_WEEK values, which run from 1 (SUNDAY) to 7 (SATURDAY), index
        // it directly; slot 0 stays unused.
        boolean[] days = new boolean[8];
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Weekly repeat: 7 × 86,400,000 ms = 604,800,000 ms.
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
            when.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(12, when.get(Calendar.HOUR_OF_DAY));
            days[when.get(Calendar.DAY_OF_WEEK)] = true;
        }
        assertTrue(days[Calendar.SUNDAY] && days[Calendar.TUESDAY] && days[Calendar.THURSDAY] && days[Calendar.SATURDAY]);
        assertEquals(4, rows.getChildCount());
        // Row text joins day, time, interval and state with double spaces, and the Sunday row
        // comes first.
        assertEquals("Sunday  12:00  Weekly  on", ((TextView) rows.getChildAt(0)).getText().toString());
        assertTrue(new app.prefs.SharedPrefs(app).getBoolean("check_updates", false));

        // Turning it off cancels every alarm but keeps the four rows, now marked off, and sets the
        // preference to false.
        checkUpdates.performClick();
        assertEquals(0, scheduled().size());
        assertEquals("Sunday  12:00  Weekly  off", ((TextView) rows.getChildAt(0)).getText().toString());
        assertFalse(new app.prefs.SharedPrefs(app).getBoolean("check_updates", true));
    }

    @Test
    public void aFiredAlarmPostsTheRomUpdateThatOpensItsDetails() throws Exception {
        // The installed ro.modversion is 2.0-stable; the server has Cyanide 2.1 for mako
        AlarmScheduler.scheduleDefaultAlarms(app);
        Notification notification = fireAlarmAndRunCheck(654847);
        assertEquals("A new version of Cyanide ROM is available", shadowOf(notification).getContentText().toString());
        // The channel must exist, because from API 26 a notification on a missing channel is not
        // shown.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Tapping starts an activity; building RomDetailsActivity from that exact intent shows it
        // names the right ROM.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        RomDetailsActivity details = Robolectric.buildActivity(RomDetailsActivity.class, tapped).setup().get();
        assertEquals("Cyanide ROM", details.getTitle().toString());
    }

    @Test
    public void bootReArmsTheSavedAlarmsAndChecksAtOnce() {
        // Saved format is interval;hour;minute;days;enabled, with days as Calendar.DAY_OF_WEEK
        // numbers, so 2,4 (Monday and Wednesday) gives two alarms.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("check_updates", true)
                .putString("check_updates_alarm", "Daily;8;30;2,4;true").commit();
        // Sent through the real broadcast path, so the boot receiver must be registered for
        // BOOT_COMPLETED.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, scheduled().size());
        Calendar when = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            // Daily alarms repeat every 86,400,000 ms.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            when.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, when.get(Calendar.MINUTE));
        }
        // check_updates_at_boot (default on) sends the check at once
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(100));
    }

    @Test
    public void noNewerRomPostsNothingButANewRecoveryIsReported() throws Exception {
        // hammerhead's package is 2.0, the installed ro.modversion is 2.0-stable
        app.prefs.SharedPrefs prefs = new app.prefs.SharedPrefs(app);
        // The check takes the device product from this saved key, so changing it switches which
        // server entry is compared.
        prefs.putString("ro.build.product", "hammerhead");
        AlarmScheduler.scheduleDefaultAlarms(app);
        // 2.0 is not newer than the installed 2.0-stable, so nothing is posted under the ROM
        // notification id.
        assertNull(fireAlarmAndRunCheck(654847));

        // mako: the saved recovery differs from the newest of its type
        prefs.putString("ro.build.product", "mako");
        // The alarms armed above are still scheduled, so the same first alarm fires again for this
        // second check.
        prefs.putString("current_recovery", "twrp");
        prefs.putString("latest_recovery_info", "TWRP v. 2.8.6.0");
        Notification recovery = fireAlarmAndRunCheck(16841684);
        assertNotNull(recovery);
        // The title carries the newer server entry's name, not the saved one.
        assertEquals("TWRP v. 2.8.7.0", shadowOf(recovery).getContentTitle().toString());
        recovery.contentIntent.send();
        // The recovery notification leads to the recovery list rather than a details screen.
        assertEquals(RecoveryListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionsCompareByTheirNumberedParts() {
        // Parts are compared left to right as numbers: the first parts, 2 against 1, decide it.
        assertTrue(UpdateChecker.isNewerVersion("2.0", "1.10"));
        assertFalse(UpdateChecker.isNewerVersion("1.10", "2.0"));
        // 1.2 against 1.1.5 is settled at the second part, 2 > 1, before length matters.
        assertTrue(UpdateChecker.isNewerVersion("1.2", "1.1.5"));
        // A trailing zero part does not make a version newer: 1.0 and 1.0.0 compare equal.
        assertFalse(UpdateChecker.isNewerVersion("1.0", "1.0.0"));
        // 4.4-2 must beat 4.4.1, so the number after the hyphen counts as a third part rather than
        // being dropped as a suffix.
        assertTrue(UpdateChecker.isNewerVersion("4.4-2", "4.4.1"));
        assertEquals("2.1.3", UpdateChecker.stripVersionSuffix("2.1.3-nightly"));
        // An empty version yields null, not an empty string.
        assertNull(UpdateChecker.stripVersionSuffix(""));
    }

    @Test
    public void savedAlarmsLoadBackAndAnUnknownIntervalStillComesDue() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        AlarmScheduler.scheduleDefaultAlarms(app);
        // The defaults load back as four entries; the fourth is Saturday and enabled.
        List<AlarmScheduler.Alarm> saved = scheduler.getAlarms("check_updates_alarm");
        assertEquals(4, saved.size());
        assertEquals(Calendar.SATURDAY, saved.get(3).dayOfWeek);
        assertTrue(saved.get(3).enabled);

        // An interval name the enum does not know loads as Weekly, and its trigger time still lies
        // in the future.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("check_updates_alarm", "Fortnightly;0;0;1;true").commit();
        AlarmScheduler.Alarm alarm = scheduler.getAlarms("check_updates_alarm").get(0);
        assertEquals(AlarmScheduler.Interval.Weekly.getIntervalMillis(), alarm.interval);
        assertTrue(alarm.triggerTime > System.currentTimeMillis());

        // With the enabled field missing, the entry is dropped and the load returns an empty list
        // instead of failing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("check_updates_alarm", "Weekly;12;0;1,3").commit();
        assertTrue(scheduler.getAlarms("check_updates_alarm").isEmpty());
    }
}
