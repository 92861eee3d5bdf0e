package com.valdaza.billing;

import android.os.RemoteException;

/**
 * Asks whether the Market supports in-app billing; the answer comes at once.
 */
class CheckBillingSupportedRequest extends BillingRequest {

    CheckBillingSupportedRequest(BillingService service) {
        super(service, -1, "CHECK_BILLING_SUPPORTED");
    }

    @Override
    long run() throws RemoteException {
        responseCodeReceived(ResponseCode.fromOrdinal(BillingService.marketService.sendBillingRequest(request)
                .getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal())));
        return -1;
    }
}
