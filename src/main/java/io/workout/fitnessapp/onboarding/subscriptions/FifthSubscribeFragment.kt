/*
 * Runs a paywall whose single switch chooses between two products from the stored offer: checked
 * means the trial product at prices[1], and unchecked means the plan at prices[0]. The switch
 * state sets the labels, the plan card colour and the price text once when the view is created. It
 * sets them again through a change listener on every toggle. The purchase card reads the switch at
 * tap time and starts an Apphud purchase for the matching product. It tracks the start and, only
 * when the callback reports no error, calls successClose and tracks the success. Two text views
 * open external legal pages.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.apphud.sdk.Apphud
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.parsePeriod

class FifthSubscribeFragment : BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_fifth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actualOffer = UserDataSource().userLocalOffer

        // Captured once for the click lambdas, while setSubCondition re-reads the offer from a new
        // UserDataSource on every call.
        val products = actualOffer.prices
        globalEventTracker("subscription_screen_5")

        requireView().findViewById<TextView>(R.id.textView99).setOnClickListener {
            // ACTION_VIEW with an https URI hands the page to whichever app handles web links.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://app.example/privacy_policy.html")
            startActivity(intent)
        }
        val closeButton = view.findViewById<ImageView>(R.id.iv_close_subscribe)
        closeButton.setOnClickListener {
            closeSubscription()
        }

        view.findViewById<TextView>(R.id.textView100).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://app.example/terms_and_conditions_of_use.html")
            startActivity(intent)
        }


        // Setting a listener does not fire for the current state, so this branch sets the initial
        // labels and colour. It mirrors the listener's branches, and both copies must change
        // together.
        if (requireView().findViewById<Switch>(R.id.switch3).isChecked) {
            requireView().findViewById<TextView>(R.id.textView104).text = "Free Trial enabled"
            requireView().findViewById<CardView>(R.id.plan_info).setCardBackgroundColor(Color.parseColor("#ECE3F9"))
            requireView().findViewById<TextView>(R.id.textView102).text = "Start Free Trial and Plan"
        } else {
            requireView().findViewById<TextView>(R.id.textView104).text = "Enable free trial"
            requireView().findViewById<TextView>(R.id.textView102).text = "Start Now"
            requireView().findViewById<CardView>(R.id.plan_info).setCardBackgroundColor(Color.parseColor("#DADADA"))
        }

        // Sets the price text for the starting switch state; from then on, the listener calls it
        // on each toggle.
        setSubCondition(requireView().findViewById<Switch>(R.id.switch3).isChecked)

        requireView().findViewById<Switch>(R.id.switch3)
            .setOnCheckedChangeListener { _, isChecked ->
                setSubCondition(isChecked)
                // The enabled/disabled events are logged only on user toggles, never for the
                // initial state.
                if (isChecked){
                    globalEventTracker("subscription_screen_5_trial_enabled")
                    requireView().findViewById<TextView>(R.id.textView104).text = "Free Trial enabled"
                    requireView().findViewById<TextView>(R.id.textView102).text = "Start Free Trial and Plan"
                    requireView().findViewById<CardView>(R.id.plan_info).setCardBackgroundColor(Color.parseColor("#ECE3F9"))
                }
                else{
                    globalEventTracker("subscription_screen_5_trial_disabled")
                    requireView().findViewById<TextView>(R.id.textView104).text = "Enable free trial"
                    requireView().findViewById<TextView>(R.id.textView102).text = "Start Now"
                    requireView().findViewById<CardView>(R.id.plan_info).setCardBackgroundColor(Color.parseColor("#DADADA"))
                }
            }


        val purchaseButton = view.findViewById<CardView>(R.id.cardView20)
        purchaseButton.setOnClickListener {
            // The switch is checked at tap time, so the product bought matches what the screen
            // currently shows.
            if (requireView().findViewById<Switch>(R.id.switch3).isChecked){
                globalEventTracker("subscription_screen_5_start_purchase_trial")
                Apphud.purchase(
                    requireActivity() as Activity,
                    UserDataSource().subsList[products[1]]!!
                ) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_5_success_trial")
                    }
                }
            }
            else{
                globalEventTracker("subscription_screen_5_start_purchase")
                Apphud.purchase(
                    requireActivity() as Activity,
                    UserDataSource().subsList[products[0]]!!
                ) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_5_success_purchase")
                    }
                }
            }
        }
    }

    /**
     * Writes the price line for the chosen mode. Trial shows "Just " plus the prices[1] price.
     * Otherwise it shows the prices[0] price, a slash and parsePeriod applied to that product's
     * subscriptionPeriod. A missing subsList entry makes the price part read "null".
     */
    private fun setSubCondition(isTrial: Boolean) {
        if (isTrial) {
            requireView().findViewById<TextView>(R.id.textView103).text = "Just " +
                    UserDataSource().subsList[UserDataSource().userLocalOffer.prices[1]]?.price
        } else {
            requireView().findViewById<TextView>(R.id.textView103).text = (UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.price
                +"/" + parsePeriod(UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.subscriptionPeriod))
        }
    }

}
