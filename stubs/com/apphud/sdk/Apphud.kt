/*
 * Stand-in for the Apphud 1.x SDK (the billing gateway; not served here). Called members only.
 * Like a store that takes no payment here, it answers every purchase unpaid (an error result) and
 * reports no active subscription and no one-time purchase.
 */
package com.apphud.sdk

import android.app.Activity
import com.android.billingclient.api.SkuDetails

object Apphud {

    private val activeSubscriptions = mutableSetOf<String>()
    private val nonRenewingPurchases = mutableSetOf<String>()

    fun hasActiveSubscription(): Boolean = activeSubscriptions.isNotEmpty()

    fun isNonRenewingPurchaseActive(productId: String): Boolean = productId in nonRenewingPurchases

    fun purchase(activity: Activity, details: SkuDetails, block: (ApphudPurchaseResult) -> Unit) {
        block(ApphudPurchaseResult(null, null, ApphudError("Purchase of ${details.sku} was not paid")))
    }

    fun syncPurchases() {
    }
}

class ApphudError(val message: String)

class ApphudPurchaseResult(
    val subscription: String?,
    val nonRenewingPurchase: String?,
    val error: ApphudError?
)
