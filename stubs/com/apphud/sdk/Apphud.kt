/*
 * Stand-in for the Apphud 1.x SDK (the billing gateway; not served here). Called members only.
 * It answers for products from the catalogue file beside it (/com/apphud/sdk/catalogue.json on the
 * class path, one object per product in the store's own SkuDetails JSON fields), as a store would.
 * Like a store that takes no payment here, it answers every purchase unpaid (an error result) and
 * reports no active subscription and no one-time purchase.
 */
package com.apphud.sdk

import android.app.Activity
import com.android.billingclient.api.SkuDetails
import org.json.JSONArray

object Apphud {

    private const val CATALOGUE = "/com/apphud/sdk/catalogue.json"

    /** Product id to its store JSON; empty until [start] has read the catalogue. */
    private var catalogue: Map<String, String> = emptyMap()

    private val activeSubscriptions = mutableSetOf<String>()
    private val nonRenewingPurchases = mutableSetOf<String>()

    /** Connects to the store: reads the product catalogue. */
    fun start() {
        val text = Apphud::class.java.getResourceAsStream(CATALOGUE)?.use {
            it.readBytes().toString(Charsets.UTF_8)
        } ?: return
        val products = JSONArray(text)
        catalogue = (0 until products.length()).map { products.getJSONObject(it) }
            .associate { it.getString("productId") to it.toString() }
    }

    /**
     * The store's details of the asked products, in the asked order. Ids the store does not know
     * are left out, as is everything before [start].
     */
    fun products(productIds: List<String>): List<SkuDetails> =
        productIds.mapNotNull { catalogue[it] }.map { SkuDetails(it) }

    fun hasActiveSubscription(): Boolean = activeSubscriptions.isNotEmpty()

    fun isNonRenewingPurchaseActive(productId: String): Boolean = productId in nonRenewingPurchases

    /** This store takes no payment here: every purchase is answered unpaid. */
    fun purchase(activity: Activity, details: SkuDetails, block: (ApphudPurchaseResult) -> Unit) {
        block(ApphudPurchaseResult(ApphudError()))
    }

    /** Restores purchases from the store; this store holds none. */
    fun syncPurchases() {
    }
}

class ApphudError

class ApphudPurchaseResult(
    val error: ApphudError?
)
