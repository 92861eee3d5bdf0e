/*
 * Formats a product's display price. In-app products use the one-time offer price. Subscriptions
 * use the highest nonzero pricing phase of the first offer, so a free phase is not shown. An empty
 * string is returned when no price is found.
 */
package com.torverel.billing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase

object ProductDetailsUtils {
    @JvmStatic
    fun ProductDetails.formatPrice(): String {
        var formattedPrice: String? = null

        if (ProductType.INAPP == productType) {
            formattedPrice = oneTimePurchaseOfferDetails?.formattedPrice
        } else {
            formattedPrice = getHighestPricePhase(this)?.formattedPrice
        }

        return formattedPrice ?: ""
    }

    private fun getHighestPricePhase(details: ProductDetails): PricingPhase? {
        // Starting at Long.MIN_VALUE lets the first nonzero phase win. Example: phases of 0,
        // 990000 and 4990000 micros select the 4990000 phase.
        var priceAmountMicros = Long.MIN_VALUE
        var pricingPhase: PricingPhase? = null
        if (details.subscriptionOfferDetails.isNullOrEmpty()) {
            return null
        }

        details.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.forEach {
            // Zero-priced phases are skipped; if every phase is zero, null is returned.
            if (it.priceAmountMicros == 0L)
                return@forEach
            if (it.priceAmountMicros > priceAmountMicros) {
                priceAmountMicros = it.priceAmountMicros
                pricingPhase = it
            }
        }

        return pricingPhase
    }
}
