/*
 * Builds a subscription screen that offers one product with a free trial and one without, chosen
 * by a switch. The two product keys come from prices in the user's local offer and are looked up
 * in subsList; index 1 is bought while the switch is on, index 0 while it is off. The switch state
 * drives both the price labels, through setSubCondition, and which of two hint views is visible,
 * first once at view creation and then on every toggle. A successful purchase hands off to
 * successClose from the base class.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.apphud.sdk.Apphud
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.parsePeriod
import io.workout.fitnessapp.utils.parseTrialPeriod

class DefaultSubscribeFragment: BaseSubscriptionFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userLocalOffer = UserDataSource().userLocalOffer
        val prices = userLocalOffer.prices

        globalEventTracker("subscription_screen_4", null)

        requireView().findViewById<TextView>(R.id.textView41).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://fitness-app.example/privacy_policy.html")
            startActivity(i)
        }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<TextView>(R.id.textView42).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://fitness-app.example/terms_and_conditions_of_use.html")
            startActivity(i)
        }

        // Restores purchases through Apphud.syncPurchases; the screen stays open and the outcome
        // is not inspected here.
        requireView().findViewById<TextView>(R.id.textView38).setOnClickListener {
            Apphud.syncPurchases()
        }

        // The checked-change listener only fires on later changes, so the initial switch state is
        // applied here by hand; exactly one of not_sure and free_trial_enabled ends up visible.
        if (requireView().findViewById<Switch>(R.id.switch2).isChecked) {
            requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.GONE
        }

        // For the same reason, the labels are filled once for the initial state before the
        // listener takes over.
        setSubCondition(requireView().findViewById<Switch>(R.id.switch2).isChecked)

        requireView().findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { _, trialEnabled ->
            setSubCondition(trialEnabled)
            if (trialEnabled) {
                globalEventTracker("subscription_screen_4_trial_enabled", null)
                requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.VISIBLE
            } else {
                globalEventTracker("subscription_screen_4_trial_disabled", null)
                requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.GONE
            }
        }

        // Reads the switch at click time rather than caching it, so the product bought matches the
        // current switch position and the labels it produced.
        view.findViewById<CardView>(R.id.btn_sign_up).setOnClickListener {
            if (requireView().findViewById<Switch>(R.id.switch2).isChecked) {
                globalEventTracker("subscription_screen_4_start_purchase_trial", null)

                // Precondition: subsList must contain an entry for prices[1], or the !! throws.
                // The tracking event fires only when result.error is null, and only after
                // successClose has run.
                Apphud.purchase(requireActivity(), UserDataSource().subsList[prices[1]]!!) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_4_success_trial", null)
                    }
                }
            } else {
                globalEventTracker("subscription_screen_4_start_purchase", null)

                Apphud.purchase(requireActivity(), UserDataSource().subsList[prices[0]]!!) { result ->
                    if (result.error == null) {
                        successClose()
                        globalEventTracker("subscription_screen_4_success_purchase", null)
                    }
                }
            }
        }


    }

    /**
     * Rewrites the price labels for the chosen mode. Trial mode shows textView40 with the parsed
     * trial length, and shows the prices[1] price, " per " and the parsePeriod text. Non-trial
     * mode hides textView40 and shows "Just ", the prices[0] price, "/" and its period. A missing
     * product is not an error here: the nullable price concatenates as the text "null".
     */
    private fun setSubCondition(isTrialEnabled: Boolean) {
        val subsList = UserDataSource().subsList
        val userLocalOffer = UserDataSource().userLocalOffer
        val prices = userLocalOffer.prices
        if (isTrialEnabled) {
            requireView().findViewById<TextView>(R.id.textView40).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView67).text = subsList[prices[1]]?.price + " per " + parsePeriod(subsList[prices[1]]?.subscriptionPeriod)
            requireView().findViewById<TextView>(R.id.textView40).text = "after " + parseTrialPeriod(subsList[prices[1]]?.freeTrialPeriod) + " trial"

        } else {
            requireView().findViewById<TextView>(R.id.textView40).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textView67).text = "Just " + subsList[prices[0]]?.price + "/" + parsePeriod(subsList[prices[0]]?.subscriptionPeriod)
        }
    }
}
