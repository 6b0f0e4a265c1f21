/*
 * Shows a single-product offer screen built around the first product key in the local offer,
 * treated here as a lifetime purchase. Its price in whole currency units fills the lifetime label.
 * The same price is also used to compute the figure in the yearly label. Tapping the card buys
 * that product and, on success, leaves through successClose.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.net.Uri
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

class EighthSubscribeFragment: BaseSubscriptionFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_eighth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subsList = UserDataSource().subsList
        val userLocalOffer = UserDataSource().userLocalOffer
        val prices = userLocalOffer.prices
        // This can be null when subsList lacks prices[0]; the !! below then throws while the view
        // is being set up.
        val lifetimeOrSub = subsList[prices[0]]

        globalEventTracker("subscription_screen_8", null)

        requireView().findViewById<TextView>(R.id.textView108).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://fitness-app.example/privacy_policy.html")
            startActivity(i)
        }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<TextView>(R.id.textView107).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://fitness-app.example/terms_and_conditions_of_use.html")
            startActivity(i)
        }

        // priceAmountMicros counts millionths of a currency unit. Whole-number division by 1000000
        // drops any fraction, so 4990000 micros becomes 4.
        val lifetimePrice = lifetimeOrSub?.priceAmountMicros?.div(1000000)
        // Yearly price derived from the lifetime price
        val yearlyWithSale = lifetimePrice!! / 40 * 60 + lifetimePrice

        requireView().findViewById<TextView>(R.id.textView110).text= lifetimeOrSub?.priceCurrencyCode +" " + yearlyWithSale.toString() + " / year"
        // The lifetime label uses the same micros conversion as lifetimePrice, so both labels share
        // the currency code and the units.
        requireView().findViewById<TextView>(R.id.textView109).text= lifetimeOrSub?.priceCurrencyCode +" " + (lifetimeOrSub?.priceAmountMicros?.div(1000000)) + " / lifetime"

        // The purchase uses the same product object whose price filled both labels.
        requireView().findViewById<CardView>(R.id.cardView21).setOnClickListener {
            globalEventTracker("subscription_screen_8_start_purchase_lifetime", null)
            Apphud.purchase(requireActivity(), lifetimeOrSub!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_8_success_purchase_lifetime", null)
                }
            }
        }


    }

}
