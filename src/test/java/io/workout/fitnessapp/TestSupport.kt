package io.workout.fitnessapp

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.apphud.sdk.Apphud
import com.apphud.sdk.ApphudPurchaseResult
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.StandInServer
import java.time.Duration

/** The stand-in server, started once; every call sets it as the app's API, offer-config and SDK host. */
fun standIn(): StandInServer = StandInServer.start()

/** Runs the main looper, so that background work can post back, until the condition holds. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("not reached within $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Advances the main looper's clock, running the timers due on the way. */
fun advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Test code only: the billing stand-in's private store state. */
@Suppress("UNCHECKED_CAST")
private fun store(name: String) =
    Apphud::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableSet<String>

/** Test code only: the store reports an active subscription, as for a paying user. */
fun subscribe(productId: String = "fit.monthly.subscription.less") {
    store("activeSubscriptions").add(productId)
}

/** Test code only: the store reports the one-time purchase as bought. */
fun buyOnce(productId: String = "fit.lifetime.access") {
    store("nonRenewingPurchases").add(productId)
}

/** Empties the store again; call it after a test that paid, as the stand-in lives on between tests. */
fun resetStore() {
    store("activeSubscriptions").clear()
    store("nonRenewingPurchases").clear()
}

/**
 * Test code only: a store that takes payment. Use with
 * `@Config(shadows = [PayingStore::class], instrumentedPackages = ["com.apphud.sdk"])`.
 */
@Implements(Apphud::class)
class PayingStore {
    @Implementation
    fun purchase(activity: Activity, details: SkuDetails, block: (ApphudPurchaseResult) -> Unit) {
        if (details.type == BillingClient.SkuType.SUBS) subscribe(details.sku) else buyOnce(details.sku)
        block(ApphudPurchaseResult(null))
    }
}
