/*
 * Drives BillingService through Robolectric against MarketBillingService, whose binder is returned
 * for the service's bind intent. Requests wait in the service's static queues, and idling the main
 * looper lets the bind finish and the queued requests go out. The market's answers come back as
 * started-service intents; the tests pull them from the application's record of started services
 * and feed them to the service with startCommand. Results are judged by the service's log lines,
 * its static maps and the plan PlanView resolves afterwards.
 */
package com.valdaza.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.valdaza.apps.rom.installer.upgrade.PlanView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {

    private Application app;
    private ServiceController<BillingService> controller;
    private BillingService service;

    @Before
    public void start() {
        // The relay's queues are static: a test starts with none of an earlier test's state.
        BillingService.marketService = null;
        BillingService.pendingRequests.clear();
        BillingService.requestsById.clear();
        app = RuntimeEnvironment.getApplication();
        // Robolectric resolves no binding: hand the bind intent the code sends to the market stand-in.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MarketBillingService.class),
                Robolectric.setupService(MarketBillingService.class).onBind(bind));
        // create runs only onCreate, and every onStartCommand in the tests is issued later through
        // this same controller.
        controller = Robolectric.buildService(BillingService.class).create();
        service = controller.get();
    }

    /** The market's next later answer (Robolectric also records the bind intents as started). */
    private Intent nextAnswer() {
        // Each getNextStartedService call removes an intent, so intents that aren't answers, such
        // as the bind intents, are dropped on the way. Null means none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.android.vending.billing.RESPONSE_CODE".equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /** Delivers the market's next answer to the service as Android would start it. */
    private void deliverNextAnswer(int startId) {
        controller.withIntent(nextAnswer()).startCommand(0, startId);
    }

    /**
     * Matches a substring of any message logged under the BillingService tag since the log was
     * last cleared.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingService")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void checkBillingSupportedBindsTheMarketAndGetsItsAnswer() {
        assertTrue(service.checkBillingSupported());
        // The test requires exactly one request waiting in pendingRequests before the main looper
        // is idled and none after.
        assertEquals(1, BillingService.pendingRequests.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingService.pendingRequests.isEmpty());
        assertTrue(logged("CheckBillingSupportedRequest answered RESULT_OK"));
    }

    @Test
    public void purchaseAndRestoreLeaveThePlanFree() {
        assertTrue(service.requestPurchase("rom_installer_gold_plan"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once sent, the purchase is kept in requestsById until its answer arrives, and that
        // answer is delivered under start id 1.
        assertEquals(1, BillingService.requestsById.size());
        deliverNextAnswer(1);
        assertTrue(logged("RequestPurchaseRequest answered RESULT_USER_CANCELED"));

        assertTrue(service.restoreTransactions());
        deliverNextAnswer(2);
        assertTrue(logged("RestoreTransactionsRequest answered RESULT_OK"));
        // With both answers handled, requestsById is empty and no answer is left queued. With the
        // purchase cancelled, the plan resolves to Free.
        assertTrue(BillingService.requestsById.isEmpty());
        assertNull(nextAnswer());
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(app));
    }

    @Test
    public void forgedOrUnsignedPurchasesAreNeitherRecordedNorConfirmed() {
        service.checkBillingSupported();
        shadowOf(Looper.getMainLooper()).idle();
        String order = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"rom_installer_gold_plan\","
                + "\"purchaseState\":0,\"purchaseTime\":1}]}";
        // The same signed order, nonce 1 with one gold-plan item at purchaseState 0, is sent twice
        // under start id 3: once with a signature value and once with none.
        for (String signature : new String[] {"c2lnbmF0dXJl", null}) {
            controller.withIntent(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", order).putExtra("inapp_signature", signature)).startCommand(0, 3);
        }
        // A confirmation would have reached the market, which answers it later.
        assertNull(nextAnswer());
        assertTrue(logged("purchases returned null"));
        assertEquals(PlanView.PlanType.Free, PlanView.resolvePlan(app));
    }

    @Test
    public void aResponseWithoutCodeIsAnErrorAndEachIdIsAnsweredOnce() {
        service.restoreTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = nextAnswer();
        // Removing response_code from a real answer checks that a missing code is logged as
        // RESULT_ERROR and still clears the request.
        answer.removeExtra("response_code");
        controller.withIntent(answer).startCommand(0, 4);
        assertTrue(logged("RestoreTransactionsRequest answered RESULT_ERROR"));
        assertTrue(BillingService.requestsById.isEmpty());
        // Clearing the log means the next check sees only the second delivery. The same request
        // id, now carrying code 0, must log nothing because its entry is already gone.
        ShadowLog.clear();
        controller.withIntent(answer.putExtra("response_code", 0)).startCommand(0, 5);
        assertTrue(ShadowLog.getLogsForTag("BillingService").isEmpty());
    }
}
