/*
 * Shows a subscription paywall built from the first price key in the user's local offer data. When
 * the view is created, it looks that key up in the subscription map and writes a price-per-period
 * label. It also logs a screen event and wires the taps: restore syncs purchases, two text views
 * open web pages, the close icon exits, and the card starts a purchase. The same first list entry
 * keys both the label and the purchase, so the price list must not be empty.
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
import io.workout.fitnessapp.utils.convertSubscribePeriod
import io.workout.fitnessapp.utils.globalEventTracker

class TwelveSubscribeFragment : BaseSubscriptionFragment(){

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_twelve, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = UserDataSource().userLocalOffer.prices
        // The label is written only when the map holds a product for the first key; otherwise the
        // layout's own text stays.
        if (UserDataSource().subsList[list[0]] != null) {
            // Micros are divided by one million to get whole currency units, so 30000000 becomes
            // 30, and that is then divided by the period's length.
            val priceAmount = UserDataSource().subsList[list[0]]?.priceAmountMicros?.div(1000000)
            val subscribeDate = convertSubscribePeriod(UserDataSource().subsList[list[0]]?.subscriptionPeriod!!)

            val priceForWeek = priceAmount?.div(subscribeDate.length)
            val priceCurrency = UserDataSource().subsList[list[0]]!!.priceCurrencyCode

            val textView: TextView = requireView().findViewById(R.id.textView138)
            textView.text = "$priceCurrency $priceForWeek / 1 ${subscribeDate.type}"
        }

        globalEventTracker("subscription_screen_12", null)

        // Restore only asks Apphud to resync purchases and leaves this screen open.
        val restore: TextView = requireView().findViewById(R.id.textView141)
        restore.setOnClickListener {
            Apphud.syncPurchases()
        }

        val textView132: TextView = requireView().findViewById(R.id.textView132)
        textView132.setOnClickListener {
            val url = "https://fitnessapp.example/privacy_policy.html"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        val textView133: TextView = requireView().findViewById(R.id.textView133)
        textView133.setOnClickListener {
            val url = "https://fitnessapp.example/terms_and_conditions_of_use.html"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        val iv_close: ImageView = requireView().findViewById(R.id.iv_sub_one_close)
        iv_close.setOnClickListener {
            closeSubscription()
        }

        val buy: CardView = requireView().findViewById(R.id.cardView25)
        buy.setOnClickListener {
            globalEventTracker("subscription_screen_12_start_purchase", null)
            // Only an error-free result closes the screen and logs success; on an error nothing
            // runs, so the user stays on the paywall.
            Apphud.purchase(requireActivity(), UserDataSource().subsList[list[0]]!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_12_success_purchase", null)
                }
            }
        }
    }

}
