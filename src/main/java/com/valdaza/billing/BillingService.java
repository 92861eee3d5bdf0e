package com.valdaza.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.a.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Relays billing requests to the Market billing service. Requests wait in pendingRequests until
 * the binding connects, and requestsById matches asynchronous response codes to the request that
 * sent them. Both are static, so every instance shares them.
 */
public class BillingService extends Service
implements ServiceConnection {

    static LinkedList<BillingRequest> pendingRequests =
        new LinkedList<BillingRequest>();
    static HashMap<Long, BillingRequest> requestsById =
        new HashMap<Long, BillingRequest>();
    static a marketService;

    public final void attachContext(Context context) {
        attachBaseContext(context);
    }

    public final boolean checkBillingSupported() {
        return new CheckBillingSupportedRequest(this).runRequest();
    }

    public final boolean requestPurchase(String itemId) {
        return new RequestPurchaseRequest(this, itemId).runRequest();
    }

    public final boolean restoreTransactions() {
        return new RestoreTransactionsRequest(this).runRequest();
    }

    private boolean confirmNotifications(int startId, String[] notificationIds) {
        return new ConfirmNotificationsRequest(this, startId, notificationIds)
        .runRequest();
    }

    final boolean bindToMarketService() {
        try {
            if (BillingConfig.DEBUG) {
                Log.i("BillingService", "binding to Market billing service");
            }

            // Flag 1 is Context.BIND_AUTO_CREATE, which starts the Market service if needed. False
            // means it was not found or not allowed.
            // Android 5+ binds only explicit intents: the package is this app's, with the Market stand-in.
            if (bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(getPackageName()), this, 1)) {
                return true;
            } else {
                Log.e("BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }

        return false;
    }

    /**
     * Disconnect from the service.
     */
    public final void unbindFromMarketService() {
        // Swallowing the exception makes an unbind without an active binding a no-op.
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // This might happen if the service was disconnected
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients do not bind to this service.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (BillingConfig.DEBUG) {
            Log.d("BillingService", "Billing service connected");
        }

        marketService = com.android.a.a.b.a(service);
        int maxStartId = -1;
        // Run queued requests; rebind and stop if one cannot run yet
        for (BillingRequest request; (request = pendingRequests.peek()) != null; ) {
            if (request.runIfConnected()) {
                pendingRequests.remove();

                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                bindToMarketService();
                return;
            }
        }

        // maxStartId stays -1 when nothing ran. stopSelf(int) stops only if no later start
        // arrived, so a newer command keeps the service alive.
        if (maxStartId >= 0) {
            if (BillingConfig.DEBUG) {
                Log.i("BillingService", "stopping service, startId: " + maxStartId);
            }
            stopSelf(maxStartId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        marketService = null;
    }

    /**
     * startId travels into each request so stopSelf can later match it.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            if (intent != null && intent.getAction() != null) {
                try {
                    String action = intent.getAction();
                    if (BillingConfig.DEBUG) {
                        Log.i("BillingService", "handleCommand() action: " + action);
                    }
                    if ("com.example.apps.CONFIRM_NOTIFICATION".equals(action)) {
                        String[] notifyIds = intent.getStringArrayExtra("notification_id");
                        confirmNotifications(startId, notifyIds);
                    } else if ("com.example.apps.GET_PURCHASE_INFORMATION".equals(action)) {
                        String notifyId = intent.getStringExtra("notification_id");
                        // A missing notification_id still yields a one-element array holding null.
                        String[] notifyIds = {notifyId};
                        new GetPurchaseInformationRequest(this, startId, notifyIds).runRequest();
                    } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                        String signedData = intent.getStringExtra("inapp_signed_data");
                        String signature = intent.getStringExtra("inapp_signature");
                        handlePurchaseStateChanged(startId, signedData, signature);
                    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                        // A missing request_id gives -1, and a missing response_code counts as
                        // RESULT_ERROR.
                        long requestId = intent.getLongExtra("request_id", -1L);
                        ResponseCode response = ResponseCode.fromOrdinal(
                                intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
                        BillingRequest request = requestsById.get(requestId);
                        if (request != null) {
                            if (BillingConfig.DEBUG) {
                                Log.d("BillingService", request.getClass().getSimpleName() + ": " + response);
                            }
                            request.responseCodeReceived(response);
                        }
                        // Removed even when unmatched, so each id is answered at most once and
                        // repeated responses are ignored.
                        requestsById.remove(requestId);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BillingConfig.DEBUG) {
                Log.w("BillingService", "intent is null");
            }
        }
    }

    private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList<PurchaseData> purchases = PurchaseSecurity.verifyPurchase(signedData, signature);
        // Null means nothing is recorded or confirmed.
        if (purchases != null) {
            ArrayList<String> notifyList = new ArrayList<String>();

            for (PurchaseData data : purchases) {
                if (data.notificationId != null) {
                    notifyList.add(data.notificationId);
                }

                // Every purchase is stored, but only those with a notification id are confirmed,
                // and confirmation waits until all are stored.
                PurchaseDatabase.updatePurchase(data.purchaseState, data.productId, data.purchaseTime,
                        data.developerPayload);
            }

            if (!notifyList.isEmpty()) {
                String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
                confirmNotifications(startId, notifyIds);
            }
        } else {
            Log.d("BillingService", "purchaseStateChanged: purchases returned null");
        }
    }
}
