package com.valdaza.billing;

/**
 * Asks the Market for the signed purchase data behind these notification ids (it comes as
 * PURCHASE_STATE_CHANGED).
 */
class GetPurchaseInformationRequest extends BillingRequest {

    GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId, "GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", PurchaseSecurity.generateNonce());
        request.putStringArray("NOTIFY_IDS", notifyIds);
    }
}
