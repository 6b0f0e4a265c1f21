/*
 * Builds a paywall screen that greets the user by name, shows a challenge date range and prices
 * two subscription products from the locally stored offer. When either card is tapped, it starts
 * an Apphud purchase. The offer's prices list supplies the SKU keys: index 0 drives the yearly
 * texts and the yearly card, and index 1 drives the per-month text and the trial card. Each
 * product lookup goes through a new UserDataSource rather than a cached value. Screen tracking
 * fires once per view creation, and purchase tracking fires on tap and again on success.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.apphud.sdk.Apphud
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class EleventhSubscribeFragment : BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_eleventh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every onViewCreated, so a recreated view logs the screen again.
        globalEventTracker("subscription_screen_11")

        // If the "name" argument is absent, Kotlin string templating renders the greeting as
        // "Hello, null".
        requireView().findViewById<TextView>(R.id.tv_username).text =
            "Hello, ${arguments?.getString("name")}"
        // Both entries of prices are keys into subsList. The click handlers below use !! on
        // those lookups, so both SKUs must be loaded before the user taps.
        val actualOffer = UserDataSource().userLocalOffer
        val products = actualOffer.prices
        // Challenge period: from the first day of the current week to 40 days later
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0 // ! clear would not reset the hour of day !
        cal.clear(Calendar.MINUTE)
        cal.clear(Calendar.SECOND)
        cal.clear(Calendar.MILLISECOND)
        // Moves back to the locale's first day of the current week. For example, on a Wednesday
        // with Monday as the first day, the start becomes that Monday at 00:00. Adding 40 days (35
        // + 5) then lands on a Saturday.
        cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
        // Day and month names come from the default locale.
        val df = SimpleDateFormat("E dd MMM")
        val startDate = df.format(Date(cal.time.time))
        cal.add(Calendar.DAY_OF_MONTH,40);
        val df2 =  SimpleDateFormat("E dd MMM")
        val endDate = df2.format(Date(cal.time.time))
        // The year is formatted after the 40-day shift, so it belongs to the end date. It is shown
        // once, after the whole range.
        val df3 =  SimpleDateFormat("YYYY")
        val year = df3.format(Date(cal.time.time))
        requireView().findViewById<TextView>(R.id.fit_challenge).text = "$startDate - $endDate $year"

        // The currency code comes from products[0] and is reused for the products[1] per-month
        // text. If the lookup is null, the prefix reads "null ".
        val currency = UserDataSource().subsList[products[0]]?.priceCurrencyCode + " "
        requireView().findViewById<TextView>(R.id.tv_yearly_full_price).text =
            UserDataSource().subsList[products[0]]?.price + "/year"
        requireView().findViewById<TextView>(R.id.tv_yearly_per_month).text =
            (currency
                    + UserDataSource().subsList[products[0]]?.let { (it.priceAmountMicros / 1000000 / 12).toDouble() }
                .toString()
                    + "/month")
        // Divides the price by the number of units in the subscription period (e.g. "P3M" -> 3)
        requireView().findViewById<TextView>(R.id.tv_price_per_month).text =
            (currency
                    + UserDataSource().subsList[products[1]]?.let {
                (it.priceAmountMicros
                        / 1000000
                        / Character.getNumericValue(UserDataSource().subsList[products[1]]!!.getSubscriptionPeriod()[1])).toDouble()
            }.toString()
                    + "/month")

        val startPurchaseYearly = requireView().findViewById<CardView>(R.id.cardView22)
        // Tracking and successClose() run inside the callback Apphud invokes when the purchase
        // flow returns paid (no error), not when the card is tapped.
        startPurchaseYearly.setOnClickListener {
            globalEventTracker("subscription_screen_11_start_purchase_yearly")
            Apphud.purchase(
                requireActivity() as Activity,
                UserDataSource().subsList[products[0]]!!
            ) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_11_success_purchase_yearly")
                }
            }
        }
        val closeButton = requireView().findViewById<ImageView>(R.id.iv_sub_one_close)
        closeButton.setOnClickListener {
            closeSubscription()
        }

        // Follows the same success-only callback flow as the yearly card, but buys products[1].
        val startTrial = requireView().findViewById<CardView>(R.id.cardView24)
        startTrial.setOnClickListener{
            globalEventTracker("subscription_screen_11_start_trial")
            Apphud.purchase(
                requireActivity() as Activity,
                UserDataSource().subsList[products[1]]!!
            ) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_11_success_trial")
                }
            }
        }


    }
}
