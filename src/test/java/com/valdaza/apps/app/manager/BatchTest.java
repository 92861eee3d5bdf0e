/*
 * Drives the batch screens under Robolectric: each test resets the device with Device.setUp, opens
 * BatchActivity, reads its option rows and clicks them. The first test checks that an option is
 * refused with a premium toast until a purchase is recorded through PurchaseHandler. It then
 * follows the started intent into BatchListActivity, unchecks one app and checks that the service
 * intent carries the rest. The second test records the purchase first, switches group through the
 * sliding menu, and checks that the chosen group is saved and that its options still refuse with a
 * locked message.
 */
package com.valdaza.apps.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.activities.BatchActivity;
import com.valdaza.apps.app.manager.activities.BatchListActivity;
import com.valdaza.apps.app.manager.types.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lib.apps.common.billing.purchases.PurchaseHandler;

/** Batch operations: the groups and counts, the premium check, the list of apps and its run. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Device.setUp must run first because it installs the two example apps that the option
        // count and the app list below depend on.
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the first child of the list container as the option list and has Robolectric build its
     * rows, so getChildAt returns option rows without a layout pass.
     */
    private static ListView options(BatchActivity activity) {
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.list_container)).getChildAt(0);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void aBatchOperationIsRefusedUnpaidAndOncePaidListsItsAppsAndRuns() throws Exception {
        BatchActivity activity = Robolectric.setupActivity(BatchActivity.class);
        // Runs any work posted to the main looper during setup before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = options(activity);
        assertEquals("Backup", ((TextView) list.getChildAt(0).findViewById(R.id.option_title)).getText().toString());
        // The two apps and this program itself
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.option_count)).getText().toString());

        shadowOf(list).performItemClick(0);
        // Unpaid, the click starts no activity and only shows the premium toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.am_premium_feature), ShadowToast.getTextOfLatestToast());

        // The purchase is recorded on the live activity and takes effect on the next click without
        // recreating it.
        new PurchaseHandler(activity).recordPurchase("rom_installer_premium_plan", true);
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchListActivity.class.getName(), started.getComponent().getClassName());
        // The option screen finishes itself once it hands off to the list screen.
        assertTrue(activity.isFinishing());

        // Builds the list screen from the intent the option screen sent, so it receives that
        // option's extras and subtitle.
        BatchListActivity batch = Robolectric.buildActivity(BatchListActivity.class, started).setup().get();
        assertEquals("Backup", batch.getSupportActionBar().getSubtitle().toString());
        ListView apps = (ListView) batch.findViewById(R.id.batch_app_list);
        assertEquals(3, apps.getCount());
        // Unchecks one of the three apps, so the run below must carry 3 - 1 = 2.
        apps.setItemChecked(0, false);
        // Menu item 1 starts the run, and the started service intent carries the checked apps
        // under app_list.
        shadowOf(batch).clickMenuItem(1);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.example.apps.app.manager.service.ACTION_BACKUP_APPS", service.getAction());
        ArrayList<AppInfo> run = service.getParcelableArrayListExtra("app_list");
        assertEquals(2, run.size());
    }

    @Test
    public void theMenuSwitchesGroupsAndTheLockedTypesNeedTheHighestPlan() throws Exception {
        // Recorded before the activity is created, unlike in the first test, so the purchase is in
        // place from the start.
        new PurchaseHandler(app).recordPurchase("rom_installer_premium_plan", true);
        BatchActivity activity = Robolectric.setupActivity(BatchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The eighth menu entry (its row, then a divider, per entry)
        ViewGroup items = (ViewGroup) activity.getSlidingMenu().getMenu().findViewById(R.id.batch_menu_title)
                .getParent().getParent();
        // With a row and a divider per entry, entry n sits at child index 2(n-1), so the eighth
        // entry is child 14.
        items.getChildAt(14).performClick();
        ListView list = options(activity);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.option_title)).getText().toString());
        assertEquals("[Convert to system app, Convert to user app]", titles.toString());
        // The chosen group is saved under last_selected_batch_option as its string resource id.
        assertEquals(R.string.batch_option_eighth,
                new PurchaseHandler(app).getInt("last_selected_batch_option", 0));

        // Even with the premium plan this group's options are locked, so the click starts nothing
        // and shows the locked message.
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.batch_option_locked), ShadowToast.getTextOfLatestToast());
    }
}
