package com.valdaza.billing;

/**
 * Asks the Market to send again every purchase this user made (as PURCHASE_STATE_CHANGED).
 */
class RestoreTransactionsRequest extends BillingRequest {

    RestoreTransactionsRequest(BillingService service) {
        super(service, -1, "RESTORE_TRANSACTIONS");
        request.putLong("NONCE", PurchaseSecurity.generateNonce());
    }
}
