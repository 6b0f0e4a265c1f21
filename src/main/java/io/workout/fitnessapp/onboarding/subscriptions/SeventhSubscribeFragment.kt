/*
 * Shows a paywall for one lifetime product, which is looked up by the first id in the local
 * offer's price list, next to a yearly figure derived from its price. onViewCreated does all the
 * wiring: it sets the two price labels, opens the privacy policy and terms pages in a browser,
 * sends the close icon to closeSubscription, and makes the card start an Apphud purchase that
 * calls successClose when it succeeds.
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

class SeventhSubscribeFragment : BaseSubscriptionFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_seventh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userDataSource = UserDataSource()

        val prices = userDataSource.userLocalOffer.prices
        // Every later step on this screen reads this one product, found under the first price id.
        var subsDetails = userDataSource.subsList[prices[0]]

        globalEventTracker("subscription_screen_7", null)

        requireView().findViewById<TextView>(R.id.textView108)
            .setOnClickListener{
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/privacy_policy.html")
                startActivity(intent)
            }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close)
            .setOnClickListener{
                closeSubscription()
            }
        requireView().findViewById<TextView>(R.id.textView107)
            .setOnClickListener{

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/terms_and_conditions_of_use.html")
                startActivity(intent)
            }
        // Dividing the micros gives whole currency units, with any fraction dropped. If subsList
        // has no entry for prices[0], the !! throws here, after the click listeners are wired but
        // before any price text is set.
        val lifetimePrice = subsDetails?.priceAmountMicros?.div(1_000_000)!!
        // Adds sixty for each full forty of the lifetime price: 80 gives 80 + 2 * 60 = 200, while
        // 50 gives 50 + 1 * 60 = 110, because the remainder of the division is dropped.
        val yearlyPrice = lifetimePrice.plus(lifetimePrice.div(40) * 60)

        requireView().findViewById<TextView>(R.id.textView110)
            .text = "${subsDetails?.priceCurrencyCode} $yearlyPrice / year"

        requireView().findViewById<TextView>(R.id.textView109)
            .text = "${subsDetails?.priceCurrencyCode} ${subsDetails?.priceAmountMicros?.div(1_000_000)} / lifetime"

        requireView().findViewById<CardView>(R.id.cardView21)
            .setOnClickListener{
                globalEventTracker("subscription_screen_7_start_purchase_lifetime", null)
                // Only a result with no error closes the screen and logs success. Any result
                // carrying an error leaves the paywall open, and no further event is logged.
                Apphud.purchase(requireActivity(),subsDetails!!) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_7_success_purchase_lifetime", null)
                    }
                }
            }
    }
}
