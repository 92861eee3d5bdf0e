/*
 * Tests plan resolution in RomInstallerActivity against BillingClient's test store. Before each
 * test, a gold purchase whose signature fails verification is placed in the store, so the activity
 * starts on the Free plan. After each test the store is cleared. The tests feed purchase lists
 * straight to onPurchasesUpdated and read the outcome through PlanView.resolvePlan,
 * NetworkUtils.isAdsEnabled and the upgrade dialog.
 */
package com.valdaza.apps.rom.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.activities.RomInstallerActivity;
import com.valdaza.apps.rom.installer.ads.NetworkUtils;
import com.valdaza.apps.rom.installer.upgrade.PlanView;

import app.dialog.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private RomInstallerActivity activity;

    @Before
    public void start() throws Exception {
        // A gold purchase in the store, whose signature the app's licence key cannot verify
        String json = "{\"productId\":\"rom_installer_gold_plan\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}";
        // The purchase is added before the activity is built, so the activity can see it when it
        // starts.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase(json, "c2lnbmF0dXJl"));
        activity = Robolectric.setupActivity(RomInstallerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearStore() {
        // The test store is reached through static methods, so clearing it keeps one test's
        // purchases out of the next.
        BillingClient.clearTestStore();
    }

    /**
     * Each SKU gets a purchaseTime equal to its index and an empty signature, so later arguments
     * are newer. For example, ("basic", "premium") gives times 0 and 1.
     */
    private static List<Purchase> purchases(String... skus) throws Exception {
        List<Purchase> list = new ArrayList<>();
        for (int i = 0; i < skus.length; i++) {
            list.add(new Purchase("{\"productId\":\"" + skus[i] + "\",\"purchaseTime\":" + i + "}", ""));
        }
        return list;
    }

    private AlertDialog upgradeDialog() {
        // The dialog that showUpgradeDialog opens is taken as the latest dialog.
        PlanView.showUpgradeDialog(activity);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUnverifiedPurchaseLeavesTheFreePlanWithAds() {
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(activity));
        assertTrue(NetworkUtils.isAdsEnabled());

        AlertDialog dialog = upgradeDialog();
        assertEquals("UPGRADE", dialog.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.basic_plan_row).getVisibility());
        // Buying goes to the store, which takes no payment here: the dialog closes, the plan stays
        dialog.findViewById(R.id.gold_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(activity));
    }

    @Test
    public void onlyTheNewestRestoredPurchaseIsRecorded() throws Exception {
        // Passed with false, this gold purchase leaves the plan Free, unlike the calls below that
        // pass true.
        activity.onPurchasesUpdated(purchases("rom_installer_gold_plan"), false);
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(activity));

        // The newest purchase wins: premium (time 1) over basic (time 0)
        activity.onPurchasesUpdated(purchases("rom_installer_basic_plan", "rom_installer_premium_plan"), true);
        assertEquals(PlanView.PlanType.Premium, PlanView.resolvePlan(activity));
        // A Premium plan turns ads off.
        assertFalse(NetworkUtils.isAdsEnabled());
        AlertDialog dialog = upgradeDialog();
        // With Premium held, the premium row is hidden while the gold option stays visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.premium_plan_row).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gold_label).getVisibility());
        dialog.dismiss();

        // Gold (the highest tier) wins over the premium flag; its dialog offers a donation
        activity.onPurchasesUpdated(purchases("rom_installer_premium_upgrade_to_gold"), true);
        assertEquals(PlanView.PlanType.Gold, PlanView.resolvePlan(activity));
        assertEquals("DONATE", upgradeDialog().getTitleView().getText().toString());
    }

    @Test
    public void aDonationIsThankedAndDoesNotChangeThePlan() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onPurchasesUpdated(purchases("rom_installer_donate"), true);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        // assertNotSame against the dialog that existed before shows the donation raised a new
        // dialog.
        assertNotSame(before, thanks);
        assertEquals("Thank You!", thanks.getTitleView().getText().toString());
        // The donation is recorded on its own, through hasDonated, while resolvePlan still gives
        // Free.
        assertTrue(PlanView.hasDonated(activity));
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(activity));
        // Ends by passing an empty list, and nothing is checked after it.
        activity.onPurchasesUpdated(Collections.<Purchase>emptyList(), true);
    }
}
