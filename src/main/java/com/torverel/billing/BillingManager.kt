/*
 * Wraps the Play Billing client. It connects on construction, queries owned in-app and
 * subscription purchases, verifies each signature with the license key, acknowledges
 * unacknowledged purchases and reports the verified ones to the listener, sorted by purchase time.
 * Purchases from the purchase flow arrive in onPurchasesUpdated and go through the same
 * processPurchases path. Product details must be fetched with queryProductDetailsAsync before
 * launchPurchase, because launchPurchase only looks in the details that query caches. The
 * connected flag and responseCode are updated from the connection callbacks, and destroy ends the
 * connection.
 */
package com.torverel.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torverel.billing.security.PurchaseSignatureVerifier
import java.io.IOException

class BillingManager(
    private val context: Context,
    private val licenseKey: String,
    private val listener: Listener?
) : PurchasesUpdatedListener {
    companion object

    /**
     * Starts as SERVICE_DISCONNECTED and then holds the last setup result code;
     * retryQueryPurchases runs only while it is OK.
     */
    var responseCode: Int = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        private set
    /**
     * Caches details from every queryProductDetailsAsync call; this class only adds to it.
     */
    private val productDetailsSet: HashSet<ProductDetails> = hashSetOf()
    /**
     * Set true on a successful setup and false on disconnection; runWhenConnected reads it to
     * decide whether to reconnect first.
     */
    private var connected: Boolean = false
    private val billingClient: BillingClient

    /**
     * Verified purchases. The list is cleared before each inventory result and appended to by the
     * purchase flow, so processPurchases uses its size to find where the new entries begin.
     */
    private val purchases = ArrayList<Purchase>()

    interface Listener {
        /**
         * Billing client started successfully.
         */
        fun onSetupSuccess()

        /**
         * Purchases were processed; the list is sorted by purchase time.
         *
         * @param restored `true` for purchases from the purchase flow, `false` for purchases found by a query
         */
        fun onPurchasesRestored(purchases: List<Purchase>, restored: Boolean)

        /**
         * Billing error if [BillingClient] is not available.
         */
        fun onServiceUnavailable()

        /**
         * Billing error with code. @see [com.android.billingclient.api.BillingClient.BillingResponseCode]
         *
         * @param code Error code.
         */
        fun onError(code: Int)
    }

    init {
        log("Creating Billing client.")

        // This object is registered as the purchases listener, so purchase flow results arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        log("Starting setup.")

        // Start setup. This is asynchronous; once setup succeeds the listener is notified
        // and existing purchases are queried.
        startConnection {
            listener?.onSetupSuccess()
            log("Setup successful. Querying inventory.")
            queryPurchases2()
        }
    }

    /**
     * Queries in-app purchases, then queries subscriptions inside the first callback, merges both
     * lists and passes them to onInventoryQueried. An error code on either query is only logged,
     * so whatever lists came back are still processed.
     */
    private fun queryPurchases2() {
        runWhenConnected {
            val startTime = System.currentTimeMillis()

            val permanentPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()

            billingClient.queryPurchasesAsync(
                permanentPurchasesParams
            ) { billingResult, list ->
                log(
                    "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime)
                            + "ms"
                )
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    log(
                        "queryPurchases() got an error response code: "
                                + billingResult.responseCode
                    )
                }

                val subscriptionParams = QueryPurchasesParams.newBuilder()
                    .setProductType(ProductType.SUBS)
                    .build()
                billingClient.queryPurchasesAsync(
                    subscriptionParams
                ) { subBillingResult, list1 ->
                    log(
                        "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms"
                    )
                    log(
                        "Querying subscriptions result code: " + subBillingResult.responseCode
                                + " res: " + list1.size
                    )

                    val purchasesList = ArrayList<Purchase>()
                    // The in-app list is skipped when null; the subscription list is added as is.
                    list?.let {
                        purchasesList.addAll(list)
                    }
                    purchasesList.addAll(list1)
                    if (subBillingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        log("Got an error response trying to query subscription purchases")
                    }
                    onInventoryQueried(purchasesList)
                }
            }
        }
    }

    /**
     * The runnable runs only on an OK setup result; on any other result it is dropped and
     * connected is left unchanged. responseCode is assigned after the runnable, so code inside it
     * still sees the previous value.
     */
    private fun startConnection(runnable: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val resultCode = billingResult.responseCode
                log("Setup finished. Response code: $resultCode")
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    connected = true
                    runnable?.run()
                }
                responseCode = resultCode
            }

            // Only clears the flag; reconnection happens the next time runWhenConnected is called.
            override fun onBillingServiceDisconnected() {
                connected = false
            }
        })
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private fun isSignatureValid(originalJson: String, signature: String): Boolean {
        // An IOException from the verifier counts as an invalid signature, so the purchase is
        // skipped.
        return try {
            PurchaseSignatureVerifier.verifyPurchase(licenseKey, originalJson, signature)
        } catch (e: IOException) {
            log("Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * When not connected, starts a new connection and runs the runnable only after an OK setup.
     */
    private fun runWhenConnected(runnable: Runnable) {
        if (connected) {
            runnable.run()
        } else {
            startConnection(runnable)
        }
    }

    /**
     * Linear search by product ID; returns null for any product whose details were never queried.
     */
    private fun findProductDetails(productId: String): ProductDetails? {
        if (productDetailsSet.isEmpty())
            return null
        productDetailsSet.forEach {
            if (it.productId == productId)
                return it
        }

        return null
    }

    private fun handlePurchase(purchase: Purchase) {
        val originalJson = purchase.originalJson
        val signature = purchase.signature
        if (!isSignatureValid(originalJson, signature)) {
            log("Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        }

        // Acknowledgement is asynchronous and its result is not checked; the purchase is recorded
        // right away either way.
        if (!purchase.isAcknowledged) {
            // Acknowledge the purchase.
            val ackPurchase = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(ackPurchase) {
                Log.d("MM_BillingManager", "Purchase acknowledged $purchase")
            }
        }
        log("Got a verified purchase: $purchase")
        purchases.add(purchase)
    }

    /**
     * Remembers where this batch starts, so only purchases verified in this call are sorted and
     * reported, and bad signatures are left out. Example: with 2 stored purchases and 3 incoming,
     * one of them badly signed, subList(2, 4) holds the 2 new ones. sortedWith returns a new list.
     */
    private fun processPurchases(purchases: List<Purchase>, restored: Boolean) {
        val firstVerified = this.purchases.size
        for (purchase in purchases) {
            handlePurchase(purchase)
        }

        val sortedList = this.purchases.subList(firstVerified, this.purchases.size)
            .sortedWith(PurchaseTimeComparator())
        listener?.onPurchasesRestored(sortedList, restored)
    }

    private fun onInventoryQueried(sortedList: List<Purchase>) {
        log("Query inventory was successful.")
        // Clearing first makes the query result replace earlier state, so firstVerified is 0 and
        // every verified owned purchase is reported.
        purchases.clear()
        processPurchases(sortedList, false)
    }

    override fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        val resultCode = result.responseCode
        if (resultCode == BillingClient.BillingResponseCode.OK && list != null) {
            // Purchase flow is finished - process the purchases.
            processPurchases(list, true)
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase dialog.
            log("onPurchasesUpdated() - user cancelled the purchase flow - skipping")
        } else {
            log("onPurchasesUpdated() got unknown resultCode: $resultCode")
            // For other errors - report them to the listener.
            if (resultCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                listener?.onServiceUnavailable()
            else
                listener?.onError(resultCode)
        }
    }

    fun queryProductDetailsAsync(
        productType: String,
        skuList: List<String>,
        productDetailsListener: ProductDetailsResponseListener
    ) {
        runWhenConnected {
            // Builds one product entry per ID, all with the same productType, so in-app and
            // subscription IDs need separate calls.
            val products = ArrayList<QueryProductDetailsParams.Product>()
            for (skuId in skuList) {
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId(skuId)
                    .setProductType(productType).build()
                products.add(product)
            }

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()

            billingClient.queryProductDetailsAsync(params) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
                productDetailsSet.addAll(productDetailsList)
                // Results are cached before they are forwarded, so launchPurchase can find them.
                productDetailsListener.onProductDetailsResponse(billingResult, productDetailsList)
            }
        }
    }

    fun launchPurchase(activity: Activity, sku: String) {
        runWhenConnected {
            // Returns without reporting anything when details for sku were never cached.
            val details = findProductDetails(sku) ?: return@runWhenConnected
            val productDetailsParamsBuilder = ProductDetailsParams.newBuilder()
            productDetailsParamsBuilder.setProductDetails(details)
            if (ProductType.SUBS == details.productType) {
                val offers = details.subscriptionOfferDetails ?: return@runWhenConnected
                // Only the first subscription offer's token is used; a missing offer or token ends
                // the launch silently.
                val offer = offers[0] ?: return@runWhenConnected
                val token = offer.offerToken ?: return@runWhenConnected
                productDetailsParamsBuilder.setOfferToken(token)
            }
            val productDetailsParamsList = listOf(productDetailsParamsBuilder.build())
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    fun retryQueryPurchases() {
        // Repeats the query only after a setup that finished OK; otherwise does nothing.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases2()
        }
    }

    // Logging is disabled.
    private fun log(str: String) {}

    fun destroy() {
        log("Destroying the manager.")
        // endConnection is called only if the client reports ready; connected is not reset here.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }


}
