/*
 * Shows a paywall where a switch chooses between a free-trial plan and a plain plan from the
 * stored local offer. The trial uses the price id at index 1 and the direct purchase uses index 0.
 * setSubCondition updates the option card's background, the buy button label and the price line
 * from the matching product. It runs once with the switch's starting state and again on every
 * toggle. The buy card checks the switch when tapped to choose which product to pass to
 * Apphud.purchase, and a result with no error calls successClose. Restore, privacy, terms and
 * close taps are set up next to the purchase flow.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.apphud.sdk.Apphud

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.parsePeriod
import io.workout.fitnessapp.utils.parseTrialPeriod

class ThreeSubscribeFragment : BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.view_subscribe_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 and index 1 are both read later, so this screen needs at least two price ids in
        // the offer.
        val listOfOffers = UserDataSource().userLocalOffer.prices

        globalEventTracker("subscription_screen_3", null)

        requireView().findViewById<TextView>(R.id.textView41).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://fitness-vendor.example/privacy_policy.html")
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<TextView>(R.id.textView42).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://fitness-vendor.example/terms_and_conditions_of_use.html")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.textView38).setOnClickListener {
            Apphud.syncPurchases()
        }
        requireView().findViewById<Switch>(R.id.switch1).isChecked

        // Sets the card for the switch's starting state so it matches the switch before any toggle
        // happens.
        setSubCondition(requireView().findViewById<Switch>(R.id.switch1).isChecked)

        // Each toggle redraws the card first and then logs which way the trial was switched.
        requireView().findViewById<Switch>(R.id.switch1)
            .setOnCheckedChangeListener { _, isChecked ->
                setSubCondition(isChecked)
                if (isChecked) {
                    globalEventTracker("subscription_screen_3_trial_enabled", null)
                } else {
                    globalEventTracker("subscription_screen_3_trial_disabled", null)
                }

            }

        view.findViewById<CardView>(R.id.btn_sign_up).setOnClickListener {

            // The switch is read at tap time, so the purchase follows the user's last choice:
            // checked buys the index-1 product and unchecked buys the index-0 product. In either
            // branch a missing product throws NullPointerException instead of starting a purchase.
            if (requireView().findViewById<Switch>(R.id.switch1).isChecked) {
                globalEventTracker("subscription_screen_3_start_purchase_trial", null)
                Apphud.purchase(
                    requireActivity(),
                    UserDataSource().subsList[listOfOffers[1]]
                        ?: throw NullPointerException()
                ) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_3_success_trial", null)
                    }
                }
            } else {
                globalEventTracker("subscription_screen_3_start_purchase", null)
                Apphud.purchase(
                    requireActivity(),
                    UserDataSource().subsList[listOfOffers[0]]
                        ?: throw NullPointerException()
                ) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_3_success_purchase", null)
                    }
                }

            }

        }
    }

    /**
     * Each call reads products from new UserDataSource instances rather than from the listOfOffers
     * local. If a product is missing, the ?.price lookups give null, which the string templates
     * print as the text null, and parseTrialPeriod and parsePeriod also receive null.
     */
    private fun setSubCondition(isTrial: Boolean) {

        if (isTrial) {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout6)
                .setBackgroundResource(R.drawable.rounded_light_purple)
            requireView().findViewById<TextView>(R.id.tv_buy_btn).text = "Start Free Trial and Plan"

            // The trial line reads Try <trial length> free, then <price>/<period>, and all three
            // parts come from the same index-1 product.
            requireView().findViewById<TextView>(R.id.textView63).text =
                "Try ${
                    parseTrialPeriod(
                        (UserDataSource().subsList[UserDataSource().userLocalOffer.prices[1]])?.freeTrialPeriod
                    )
                } free, then ${
                    UserDataSource().subsList[UserDataSource().userLocalOffer.prices[1]]?.price
                }/${
                    parsePeriod(
                        UserDataSource().subsList[UserDataSource().userLocalOffer.prices[1]]?.subscriptionPeriod
                    )
                }"

        } else {
            // The non-trial state swaps the button label and uses the outlined drawable instead of
            // the filled one.
            requireView().findViewById<TextView>(R.id.tv_buy_btn).text = "Start Now"
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout6)
                .setBackgroundResource(R.drawable.rounded_stroke)
            // The plain line reads Just <price>/<period>. Cancel anytime., using the index-0
            // product, which is the one the buy card purchases when the switch is off.
            requireView().findViewById<TextView>(R.id.textView63).text =
                "Just ${
                    UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.price
                }/${
                    parsePeriod(
                        UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.subscriptionPeriod
                    )
                }. Cancel anytime."


        }
    }

}
