package com.valdaza.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One call to the Market billing service. It runs at once when the service is bound; otherwise
 * runRequest binds and queues it in BillingService.pendingRequests for onServiceConnected. A call
 * the Market answers later (it returns a request id) waits in requestsById for its RESPONSE_CODE.
 */
abstract class BillingRequest {

    final BillingService service;
    private final int startId;
    /** The call's method and its caller; a request adds its own arguments. */
    final Bundle request = new Bundle();

    BillingRequest(BillingService service, int startId, String method) {
        this.service = service;
        this.startId = startId;
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
    }

    final int getStartId() {
        return startId;
    }

    /** False when the request could neither run nor wait for a binding. */
    final boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        if (service.bindToMarketService()) {
            BillingService.pendingRequests.add(this);
            return true;
        }
        return false;
    }

    /** False when the service is not bound or died during the call. */
    final boolean runIfConnected() {
        if (BillingService.marketService == null) {
            return false;
        }
        try {
            long requestId = run();
            if (requestId >= 0) {
                BillingService.requestsById.put(requestId, this);
            }
            return true;
        } catch (RemoteException e) {
            Log.w("BillingService", "remote billing service crashed: " + e);
            BillingService.marketService = null;
            return false;
        }
    }

    /**
     * Sends the request; returns the id of the Market's later answer, or -1 when none follows. An
     * immediate refusal is the answer; an accepted request is answered later under its id.
     */
    long run() throws RemoteException {
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        ResponseCode code = ResponseCode.fromOrdinal(
                response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
        if (code != ResponseCode.RESULT_OK) {
            responseCodeReceived(code);
            return -1;
        }
        return response.getLong("REQUEST_ID", -1);
    }

    void responseCodeReceived(ResponseCode responseCode) {
        Log.i("BillingService", getClass().getSimpleName() + " answered " + responseCode);
    }
}
