/*
 * Shows a paywall for a single plan and lets the user buy it. When the view is created, it takes
 * the first price id from the stored local offer, looks up that product in subsList and writes a
 * per-period price line. It then sets tap handlers: restore purchases through Apphud, open the
 * privacy and terms pages in a browser, close the screen, and start an Apphud purchase of the same
 * product. successClose runs only when the purchase result has no error. Analytics events are
 * logged when the screen is shown, when a purchase starts and when it succeeds.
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

class ThirteenSubscribeFragment : BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_subscribe_thirteen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only index 0 of this list is used on this screen, so an empty list makes the lookups
        // below throw.
        val listOfOffer = UserDataSource().userLocalOffer.prices

        //логика отображения стоимости подписки

        if (UserDataSource().subsList[listOfOffer[0]] != null) {
            // priceAmountMicros is in millionths of the currency unit, and Long division drops the
            // fraction: 59990000 gives 59.
            val priceAmount = (UserDataSource().subsList[listOfOffer[0]]?.priceAmountMicros)?.div(1000000)
            val period = UserDataSource().subsList[listOfOffer[0]]?.subscriptionPeriod
            // The period string is turned into the length and type used for the split below and
            // for the label text.
            val subscribeDate = convertSubscribePeriod(period!!)
            // Splits the whole-unit price over subscribeDate.length with integer division, e.g. 59
            // over 12 gives 4.
            val pricePerPeriod = priceAmount?.div(subscribeDate.length)
            val priceCurrency = UserDataSource().subsList[listOfOffer[0]]!!.priceCurrencyCode


            // The text comes out as, for example, USD 4 / 1 followed by the type. If the product
            // is missing from subsList, this block is skipped and the text keeps its layout value.
            val textView = requireView().findViewById<TextView>(R.id.textView138)
            textView.text = "$priceCurrency $pricePerPeriod / 1 ${subscribeDate.type}"

        }
        globalEventTracker("subscription_screen_13", null)

        requireView().findViewById<TextView>(R.id.textView141).setOnClickListener {
            Apphud.syncPurchases()
        }

        //термсы
        requireView().findViewById<TextView>(R.id.textView132).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://fitness-vendor.example/privacy_policy.html")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.textView133).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://fitness-vendor.example/terms_and_conditions_of_use.html")
            startActivity(intent)
        }

        //закрытие подписки
        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<CardView>(R.id.cardView25).setOnClickListener {
            globalEventTracker("subscription_screen_13_start_purchase", null)
            // The product is looked up again when tapped, and if it is absent the lambda throws
            // NullPointerException instead of starting a purchase. A result with an error does
            // nothing here.
            Apphud.purchase(
                requireActivity(),
                UserDataSource().subsList[listOfOffer[0]] ?: throw NullPointerException()
            ) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_13_success_purchase", null)
                }
            }
        }

    }

}
