// Stand-in for the Market app's in-app billing v2 service (bound with the action
// com.android.vending.billing.MarketBillingService.BIND; retired, and no registry serves it), written
// from the requests of com.valdaza.billing. It answers as the Market did for a user who pays nothing:
// billing is supported, a purchase ends cancelled, a restore finds no purchases.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.a.a.b;

import java.util.Arrays;
import java.util.List;

public class MarketBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final List<String> LATER = Arrays.asList("REQUEST_PURCHASE", "RESTORE_TRANSACTIONS",
            "GET_PURCHASE_INFORMATION", "CONFIRM_NOTIFICATIONS");
    private static long nextRequestId = 1;

    private final b binder = new b() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Calls that the Market answers later get a request id at once, and their RESPONSE_CODE is sent
     * to the caller's package (the Market sent it as a broadcast). No PURCHASE_STATE_CHANGED ever
     * follows: this user has no purchases.
     */
    synchronized Bundle answer(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        // A request without an API version or package, or of an unknown method, is a developer error.
        boolean placed = request.getInt("API_VERSION") >= 1 && packageName != null;
        int code = RESULT_DEVELOPER_ERROR;
        if (placed && "CHECK_BILLING_SUPPORTED".equals(method)) {
            code = RESULT_OK;
        } else if (placed && LATER.contains(method)) {
            code = RESULT_OK;
            long requestId = nextRequestId++;
            response.putLong("REQUEST_ID", requestId);
            // The buyer leaves the checkout without paying; every other call just succeeds.
            int later = "REQUEST_PURCHASE".equals(method) ? RESULT_USER_CANCELED : RESULT_OK;
            startService(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
                    .putExtra("request_id", requestId).putExtra("response_code", later));
        }
        response.putInt("RESPONSE_CODE", code);
        return response;
    }
}
