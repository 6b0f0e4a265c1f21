/*
 * Shows a subscription paywall with quarterly, yearly and monthly plans and starts the purchase of
 * whichever plan the user taps. When the view is created, it looks up three store products in
 * subsList using the first three entries of userLocalOffer.prices. It then fills in their prices
 * and struck-through old prices, and wires a click listener on each plan to Apphud.purchase. A
 * successful purchase calls successClose from the base class and logs an event. A failed purchase
 * leaves the screen open.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.apphud.sdk.Apphud

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker

/**
 * BaseSubscriptionFragment supplies the closeSubscription and successClose calls used by the
 * listeners below.
 */
class NinthSubscribeFragment: BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_subscribe_ninth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on every onViewCreated, so recreating the view logs the screen again.
        globalEventTracker("subscription_screen_9", null)

        // Entries 0, 1 and 2 of prices map to quarterly, yearly and monthly, so prices needs at
        // least three entries. A lookup that misses yields null here.
        val quarterlySub = UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]
        val yearlySub = UserDataSource().subsList[UserDataSource().userLocalOffer.prices[1]]
        val monthlySub = UserDataSource().subsList[UserDataSource().userLocalOffer.prices[2]]

        // Shown old price: the quarterly offer is 20% off, the yearly one 33% off
        val quarterlyPrice = quarterlySub?.originalPriceAmountMicros?.div(1000000)
        // The micros are divided by 1,000,000 in whole numbers before scaling. For example,
        // 59,990,000 micros becomes 59, then 5,900, then 73.
        val quarterlyOldPrice = quarterlyPrice?.times(100)?.div(80)

        val yearlyPrice = yearlySub?.originalPriceAmountMicros?.div(1000000)
        // For example, 299,990,000 micros becomes 299, then 29,900, then 446 after whole-number
        // division by 67.
        val yearlyOldPrice = yearlyPrice?.times(100)?.div(67)

        // These are the store's formatted current prices, shown as they are.
        requireView().findViewById<TextView>(R.id.tv_quarterly_original_price).text = quarterlySub?.price
        requireView().findViewById<TextView>(R.id.tv_yearly_price_original).text = yearlySub?.price
        requireView().findViewById<TextView>(R.id.tv_monthly_price).text = monthlySub?.price

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        // The old price shows as the currency code followed by a whole number with ".0", for
        // example "USD 73.0".
        requireView().findViewById<TextView>(R.id.tv_quarterly_price_discount).text = getString(R.string.old_price_crossed, "${quarterlySub?.priceCurrencyCode} ${quarterlyOldPrice?.toDouble()}")
        // OR-ing keeps the existing paint flags and adds the strike-through.
        requireView().findViewById<TextView>(R.id.tv_quarterly_price_discount).paintFlags = requireView().findViewById<TextView>(R.id.tv_quarterly_price_discount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.tv_yearly_price_discount).text = getString(R.string.old_price_crossed, "${yearlySub?.priceCurrencyCode} ${yearlyOldPrice?.toDouble()}")
        requireView().findViewById<TextView>(R.id.tv_yearly_price_discount).paintFlags = requireView().findViewById<TextView>(R.id.tv_quarterly_price_discount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Opens the privacy policy page through ACTION_VIEW, which lets the system choose a
        // browser.
        requireView().findViewById<TextView>(R.id.textView111).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://fitness-app.example/privacy_policy.html"))
            startActivity(browserIntent)
        }

        requireView().findViewById<TextView>(R.id.textView112).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://fitness-app.example/terms_and_conditions_of_use.html"))
            startActivity(browserIntent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout10).setOnClickListener {
            globalEventTracker("subscription_screen_9_start_quarterly_purchase", null)
            // The !! throws if the quarterly product lookup returned null. The screen closes only
            // when result.error is null, and the success event is logged after successClose.
            Apphud.purchase(requireActivity(), quarterlySub!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_9_success_quarterly_purchase", null)
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout13).setOnClickListener {
            globalEventTracker("subscription_screen_9_start_yearly_purchase", null)
            Apphud.purchase(requireActivity(), yearlySub!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_9_success_yearly_purchase", null)
                }
            }
        }

        // The monthly plan's tap target is a CardView, while the other two plans use
        // ConstraintLayouts. It follows the same purchase flow.
        requireView().findViewById<CardView>(R.id.btn_monthly_sub).setOnClickListener {
            globalEventTracker("subscription_screen_9_start_monthly_purchase", null)
            Apphud.purchase(requireActivity(), monthlySub!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_9_success_monthly_purchase", null)
                }
            }
        }
    }
}
