package com.valdaza.billing;

/**
 * Asks the Market to sell one item; the outcome arrives as a RESPONSE_CODE and, when paid, a
 * PURCHASE_STATE_CHANGED.
 */
class RequestPurchaseRequest extends BillingRequest {

    RequestPurchaseRequest(BillingService service, String itemId) {
        super(service, -1, "REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
    }
}
