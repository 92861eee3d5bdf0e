package com.valdaza.billing;

/**
 * One order from the Market's signed purchase data.
 */
class PurchaseData {

    /** 0 purchased, 1 cancelled, 2 refunded. */
    int purchaseState;
    /** Set only when the Market wants the order confirmed. */
    String notificationId;
    String productId;
    long purchaseTime;
    String developerPayload;
}
