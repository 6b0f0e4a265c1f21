/*
 * Checks every paywall against a product catalogue loaded from a stored offer. A paywall is
 * reached in two ways: after onboarding, from ReadyPlanFragment's next button in MainActivity, and
 * from a workout, through DashboardActivity's navigation. SCREENS describes each paywall once, and
 * Screen.check runs the same steps on each: expected texts among the shown views, links that start
 * ACTION_VIEW, and restore and buy taps that must open nothing without payment. Tests configured
 * with PayingStore get paid purchases. bought reads what was paid, and resetStore clears it
 * between purchases and after every test.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.apphud.sdk.Apphud
import com.google.gson.Gson
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.PayingStore
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.advance
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.onboarding.ReadyPlanFragment
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.data.model.LocalSubscriptionData
import io.workout.fitnessapp.resetStore
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA
import io.workout.fitnessapp.utils.getNavigationRouteId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Product ids used in offers. PLANS is the three-product offer used by most entries below.
 */
private const val LESS = "fit.monthly.subscription.less"
private const val TRIAL = "fit.monthly.subscription.more.trial"
private const val YEAR = "fit.yearly.subscription.trial"
private const val QUARTER = "fit.quarterly.subscription"
private const val LIFE = "fit.lifetime.access"
private val PLANS = listOf(LESS, TRIAL, YEAR)
/**
 * The workout passed as JSON to the dashboard's paywall route. A paid purchase there must pass the
 * same string on to the player.
 */
private val WORKOUT = Gson().toJson(Workout(7, "Core", 120, 20, "", emptyList(), emptyList(), emptyList()))

/** A paywall: its offer, its views (close, buy button to the product it buys, restore, links) and texts it shows. */
private class Screen(
    val n: Int, val type: Class<out Fragment>, val prices: List<String>, val close: Int,
    val buys: Map<Int, String>, val restore: Int?, val links: List<Int>, vararg val shows: String
)

/**
 * Each entry's buys map a clickable view to the product id its tap should buy, and shows lists
 * substrings expected among the visible texts. The tenth entry has no buy views and no fixed
 * texts, and only the ninth has three buy views.
 */
private val SCREENS = listOf(
    Screen(1, OneSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sub_one_purchase to TRIAL),
        R.id.tv_sub_one_restore, listOf(R.id.sub_one_privacy_policy, R.id.sub_one_terms_of_use), "US$9.99", "US$14.99", "US$59.99", "month", "year"),
    Screen(2, TwoSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sub_two_purchase to TRIAL),
        R.id.tv_sub_one_restore, listOf(R.id.sub_one_privacy_policy, R.id.sub_one_terms_of_use), "1 month", "US$14.99", "1 year", "US$59.99", "3 days for free"),
    Screen(3, ThreeSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sign_up to LESS),
        R.id.textView38, listOf(R.id.textView41, R.id.textView42), "Just US$9.99/month. Cancel anytime."),
    Screen(4, DefaultSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sign_up to LESS),
        R.id.textView38, listOf(R.id.textView41, R.id.textView42), "Just US$9.99/month"),
    Screen(5, FifthSubscribeFragment::class.java, PLANS, R.id.iv_close_subscribe, mapOf(R.id.cardView20 to LESS),
        null, listOf(R.id.textView99, R.id.textView100), "US$9.99/month"),
    Screen(6, SixthSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sign_up to LESS),
        R.id.textView38, listOf(R.id.textView41, R.id.textView42), "Just US$9.99/month"),
    Screen(7, SeventhSubscribeFragment::class.java, listOf(LIFE), R.id.iv_sub_one_close, mapOf(R.id.cardView21 to LIFE),
        null, listOf(R.id.textView108, R.id.textView107), "USD 79 / lifetime", "USD 139 / year"),
    Screen(8, EighthSubscribeFragment::class.java, listOf(LIFE), R.id.iv_sub_one_close, mapOf(R.id.cardView21 to LIFE),
        null, listOf(R.id.textView108, R.id.textView107), "USD 79 / lifetime", "USD 139 / year"),
    Screen(9, NinthSubscribeFragment::class.java, listOf(QUARTER, YEAR, LESS), R.id.iv_sub_one_close,
        mapOf(R.id.constraintLayout10 to QUARTER, R.id.constraintLayout13 to YEAR, R.id.btn_monthly_sub to LESS),
        null, listOf(R.id.textView111, R.id.textView112), "US$24.99", "USD 30.0", "US$59.99", "USD 88.0", "US$9.99"),
    Screen(10, TenthSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, emptyMap(),
        null, listOf(R.id.textView115, R.id.textView126)),
    Screen(11, EleventhSubscribeFragment::class.java, listOf(YEAR, TRIAL), R.id.iv_sub_one_close,
        mapOf(R.id.cardView22 to YEAR, R.id.cardView24 to TRIAL), null, emptyList(), "US$59.99/year", "USD 4.0/month", "USD 14.0/month"),
    Screen(12, TwelveSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.cardView25 to LESS),
        R.id.textView141, listOf(R.id.textView132, R.id.textView133), "USD 2 / 1 week"),
    Screen(13, ThirteenSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.cardView25 to LESS),
        R.id.textView141, listOf(R.id.textView132, R.id.textView133), "USD 2 / 1 week"),
    // Any other screen number gets the default screen after onboarding.
    Screen(0, DefaultSubscribeFragment::class.java, PLANS, R.id.iv_sub_one_close, mapOf(R.id.btn_sign_up to LESS),
        R.id.textView38, listOf(R.id.textView41, R.id.textView42), "Just US$9.99/month"),
)

/** Test code only: the products the store took payment for (PayingStore). */
@Suppress("UNCHECKED_CAST")
private fun bought() = listOf("activeSubscriptions", "nonRenewingPurchases").flatMap {
    // get(null) reads static fields. The two sets are joined with active subscriptions first, so
    // one paid purchase gives a one-element list.
    Apphud::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as Set<String>
}

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    @Before
    fun setUp() { standIn() }

    /**
     * Clears paid products after every test, so no test sees another test's purchases.
     */
    @After
    fun tearDown() = resetStore()

    /**
     * Runs the work queued on the main looper now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun offer(prices: List<String>, screen: Int = 4) {
        // The offer is saved through UserDataSource, with the screen number given as both of its
        // last two values, and loadProducts reloads the catalogue. Tests call this before building
        // the activity that shows the paywall.
        UserDataSource().userLocalOffer = LocalSubscriptionData(prices, screen, screen)
        WorkoutApp.loadProducts()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view adds nothing and its children are not visited. The result holds only text
        // a user can see, since a hidden parent hides its whole subtree.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Clicks by id within this view and then idles, so any navigation or started activity is
     * visible to the next assertion.
     */
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** Past the splash, as after onboarding. */
    private fun onboarding() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { advance(1600) }

    /** Prices shown, links, restore and the buys (answered unpaid): nothing paid opens. */
    private fun Screen.check(activity: Activity, screen: Fragment) {
        val root = screen.requireView()
        assertEquals(type, screen.javaClass)
        val shown = texts(root)
        // An expected text only needs to be a substring of some shown text. The failure message
        // names the screen and lists what was shown.
        shows.forEach { assertTrue("screen $n shows $it in $shown", shown.any { t -> it in t }) }
        links.forEach {
            root.click(it)
            // nextStartedActivity removes the intent it returns. Each link's intent is consumed
            // here, so it cannot satisfy the assertNull below.
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        }
        restore?.let { root.click(it) }
        // Restore and every buy view are clicked. Without payment, none of them may start an
        // activity, take the screen out of the resumed state or finish the activity.
        buys.keys.forEach { root.click(it) }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(screen.isResumed && !activity.isFinishing)
    }

    private fun dashboardWith(n: Int): DashboardActivity {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The route id for this screen number is opened with the workout JSON as its argument, as
        // a workout opens its paywall.
        activity.navigateToWithArgs(getNavigationRouteId(n), bundleOf(WORKOUT_PLAYER_DATA to WORKOUT))
        idle()
        return activity
    }

    private fun DashboardActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.onboarding_container)!!

    @Test
    fun afterOnboardingEachScreenShowsPricesStaysOnAnUnpaidBuyAndClosesToTheDashboard() {
        for (s in SCREENS) {
            offer(s.prices, s.n)
            val activity = onboarding()
            // ReadyPlanFragment's next button opens the paywall chosen by the saved offer's screen
            // number. The 0 entry expects DefaultSubscribeFragment.
            activity.replaceFragment(ReadyPlanFragment())
            activity.findViewById<View>(R.id.btn_next_step).performClick()
            s.check(activity, activity.screen())
            // Closing a paywall after onboarding starts DashboardActivity and finishes
            // MainActivity.
            activity.screen().requireView().click(s.close)
            assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun fromAWorkoutEachScreenStaysOnAnUnpaidBuyOpeningNothingAndClosesBack() {
        // The 0 entry is skipped here. It is checked only after onboarding.
        for (s in SCREENS.filter { it.n != 0 }) {
            offer(s.prices, s.n)
            val activity = dashboardWith(s.n)
            s.check(activity, activity.screen())
            // The paywall is still the current destination after the unpaid taps. Closing it
            // returns to the home destination.
            assertEquals(getNavigationRouteId(s.n), activity.navController.currentDestination!!.id)
            activity.screen().requireView().click(s.close)
            assertEquals(R.id.navigation_home, activity.navController.currentDestination!!.id)
        }
    }

    @Test
    @Config(shadows = [PayingStore::class], instrumentedPackages = ["com.apphud.sdk"])
    fun aPaidPurchaseBuysTheProductShownAndOpensTheDashboardOrThePlayer() {
        // Each buy view of each screen is paid once, on a fresh activity with that screen's offer.
        // bought must then hold exactly that product, so a wrong product or a second purchase
        // fails.
        for (s in SCREENS) for ((buy, product) in s.buys) {
            offer(s.prices, s.n)
            val activity = onboarding()
            // The paywall class is created directly, without going through ReadyPlanFragment.
            activity.replaceFragment(s.type.newInstance())
            activity.screen().requireView().click(buy)
            assertEquals("screen ${s.n}", listOf(product), bought())
            assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // Clearing the store makes the next iteration's bought list start empty.
            resetStore()
        }
        // From a workout, a paid buy opens the player with the workout string it came with, and
        // navigation returns to home.
        offer(PLANS, 4)
        val activity = dashboardWith(4)
        activity.screen().requireView().click(R.id.btn_sign_up)
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(FlatExerciseActivity::class.java.name, player.component!!.className)
        assertEquals(WORKOUT, player.getStringExtra(WORKOUT_PLAYER_DATA))
        assertEquals(R.id.navigation_home, activity.navController.currentDestination!!.id)
    }

    @Test
    @Config(shadows = [PayingStore::class], instrumentedPackages = ["com.apphud.sdk"])
    fun theTrialSwitchChangesThePriceShownAndTheProductBought() {
        offer(PLANS)
        // screen, switch, price line, with trial, without
        listOf(
            listOf(3, R.id.switch1, R.id.textView63, "Try 3 days free, then US$14.99/month", "Just US$9.99/month. Cancel anytime."),
            listOf(4, R.id.switch2, R.id.textView67, "US$14.99 per month", "Just US$9.99/month"),
            listOf(5, R.id.switch3, R.id.textView103, "Just US$14.99", "US$9.99/month"),
            listOf(6, R.id.switch2, R.id.textView67, "US$14.99 per month", "Just US$9.99/month"),
        ).forEach { (n, switch, price, on, off) ->
            val s = SCREENS.first { it.n == n }
            // Each screen runs twice on a fresh activity. One tap turns the trial on, and a second
            // tap turns it back off.
            for (trial in listOf(true, false)) {
                val activity = onboarding()
                activity.replaceFragment(s.type.newInstance())
                val root = activity.screen().requireView()
                // The rows hold mixed types, so the destructured switch and price ids are cast
                // back to Int.
                root.click(switch as Int)
                if (!trial) root.click(switch)
                assertEquals(if (trial) on else off, root.findViewById<TextView>(price as Int).text.toString())
                // The first buy view in the screen's map buys TRIAL when the trial is on and LESS
                // when it is off.
                root.click(s.buys.keys.first())
                assertEquals("screen $n", listOf(if (trial) TRIAL else LESS), bought())
                resetStore()
            }
        }
    }

    @Test
    fun aProductMissingFromTheCatalogueIsLeftOut() {
        // fit.not.in.store is missing from the store's catalogue, so the first plan card is hidden
        // while the third card still shows.
        offer(listOf("fit.not.in.store", TRIAL, YEAR))
        val activity = onboarding()
        activity.replaceFragment(OneSubscribeFragment())
        val root = activity.screen().requireView()
        assertEquals(View.GONE, root.findViewById<View>(R.id.sub_one_plan_card_first).visibility)
        assertTrue(root.findViewById<View>(R.id.sub_one_plan_card_third).isShown)
        activity.replaceFragment(ThirteenSubscribeFragment())
        // With the first product missing, the thirteenth screen shows no text containing null or
        // USD.
        assertFalse(texts(activity.screen().requireView()).any { "null" in it || "USD" in it })
    }

    @Test
    fun theStartStoresTheOffersProductsAndTheAttribution() {
        // As started: the default offer's products, with the store's prices and periods.
        val started = UserDataSource().subsList
        // These values come from the start, before any offer call here: three products, and TRIAL
        // at US$14.99 with a free trial period of P3D, which is three days in ISO 8601 form.
        assertEquals(setOf(LESS, TRIAL, YEAR), started.keys)
        assertEquals("US$14.99", started[TRIAL]!!.price)
        assertEquals("P3D", started[TRIAL]!!.freeTrialPeriod)
        // No lifetime id is held until an offer includes LIFE. Its store price of 79.99 is then
        // held as 79_990_000 in micros.
        assertEquals("", UserDataSource().lifetimeSubId)
        offer(listOf(LIFE, LESS))
        assertEquals(LIFE, UserDataSource().lifetimeSubId)
        assertEquals(79_990_000L, UserDataSource().subsList[LIFE]!!.priceAmountMicros)

        val app = RuntimeEnvironment.getApplication() as WorkoutApp
        // The campaign value from the conversion data is stored unchanged as the user's
        // attribution.
        app.conversionListener.onConversionDataSuccess(mutableMapOf<String, Any>("campaign" to "summer (summer)", "media_source" to "ads"))
        assertEquals("summer (summer)", UserDataSource().userAttribution)
    }
}
