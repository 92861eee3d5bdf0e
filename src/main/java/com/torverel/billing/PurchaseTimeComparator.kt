/*
 * Orders purchases by ascending purchase time; compareValues sorts a null purchase before all
 * others.
 */
package com.torverel.billing

import com.android.billingclient.api.Purchase

class PurchaseTimeComparator : Comparator<Purchase> {

    override fun compare(firstPurchase: Purchase?, secondPurchase: Purchase?): Int {
        return compareValues(firstPurchase?.purchaseTime, secondPurchase?.purchaseTime)
    }
}
