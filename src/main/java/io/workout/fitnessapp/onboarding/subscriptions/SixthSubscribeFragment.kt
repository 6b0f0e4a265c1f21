/*
 * Shows a paywall where a switch picks between two products from the local offer: the second price
 * id, which has a trial, when the switch is on, and the first price id when it is off. The switch
 * state keeps three things in step: which explanatory block is visible along with the buy button
 * label, the price line written by setSubCondition, and which product the buy card purchases.
 * onViewCreated applies the switch's initial state once, and the change listener applies it again
 * on every toggle. Other controls open the policy and terms pages, close the screen, or ask Apphud
 * to sync purchases.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import android.widget.ImageView

class SixthSubscribeFragment : BaseSubscriptionFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_sixth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userDataSource = UserDataSource()

        // The id list is captured once here, and the buy handler indexes it at tap time: prices[0]
        // for the plain purchase and prices[1] for the trial.
        val prices = userDataSource.userLocalOffer.prices

        globalEventTracker("subscription_screen_6", null)

        requireView().findViewById<TextView>(R.id.textView41)
            .setOnClickListener{

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/privacy_policy.html")
                startActivity(intent)
            }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close)
            .setOnClickListener{
                closeSubscription()
            }

        requireView().findViewById<TextView>(R.id.textView42)
            .setOnClickListener{

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/terms_and_conditions_of_use.html")
                startActivity(intent)
            }

        requireView().findViewById<TextView>(R.id.textView38)
            .setOnClickListener{
                // No callback is passed, so nothing on this screen changes after the sync.
                Apphud.syncPurchases()
            }

        // Sets the layout from the switch's inflated state before any listener is attached, so the
        // first render matches the switch. This block and the two branches of the listener must
        // stay identical.
        if (requireView().findViewById<Switch>(R.id.switch2).isChecked) {
            requireView().findViewById<LinearLayout>(R.id.not_sure)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.free_trial_enabled)
                .visibility = View.VISIBLE
            // buy_button is read with a safe call, so if it is missing only the label update is
            // skipped.
            requireView().findViewById<TextView>(R.id.buy_button)?.text = "Try free"
        } else {
            requireView().findViewById<LinearLayout>(R.id.not_sure)
                .visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.free_trial_enabled)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.buy_button)?.text = "Start Now"
        }

        // Fills the price line for the initial state, because the listener attached below fires
        // only on later changes.
        setSubCondition(requireView().findViewById<Switch>(R.id.switch2).isChecked)

        // Each toggle rewrites the price line first, then logs trial enabled or disabled and swaps
        // the same views as the initial block.
        requireView().findViewById<Switch>(R.id.switch2)
            .setOnCheckedChangeListener { buttonView, isChecked ->

                setSubCondition(isChecked)

                if(isChecked) {
                    globalEventTracker("subscription_screen_6_trial_enabled", null)

                    requireView().findViewById<LinearLayout>(R.id.not_sure)
                        .visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.free_trial_enabled)
                        .visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.buy_button)?.text = "Try free"
                } else  {
                    globalEventTracker("subscription_screen_6_trial_disabled", null)
                    requireView().findViewById<LinearLayout>(R.id.not_sure)
                        .visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.free_trial_enabled)
                        .visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.buy_button)?.text = "Start Now"
                }
            }

        requireView().findViewById<CardView>(R.id.btn_sign_up)
            .setOnClickListener{

                // Reads the switch at tap time rather than a stored flag, so the product bought
                // follows the switch's current position.
                if (requireView().findViewById<Switch>(R.id.switch2).isChecked) {
                    globalEventTracker("subscription_screen_6_start_purchase_trial", null)

                    // The trial path buys the product under prices[1]. The !! throws if that id
                    // has no entry in subsList.
                    var subsDetails = UserDataSource().subsList[prices[1]]
                    Apphud.purchase(requireActivity(), subsDetails!!) { result ->
                        if (result.error == null) {
                            successClose()
                            globalEventTracker("subscription_screen_6_success_trial", null)
                        }
                    }
                } else {
                    globalEventTracker("subscription_screen_6_start_purchase", null)

                    var subsDetails = UserDataSource().subsList[prices[0]]
                    // The plain path buys the product under prices[0]. As with the trial, only an
                    // error-free result closes the screen and logs success.
                    Apphud.purchase(requireActivity(), subsDetails!!) { result ->
                        if (result.error == null) {
                            successClose()
                            globalEventTracker("subscription_screen_6_success_purchase", null)
                        }
                    }
                }
            }
    }

    /**
     * Rewrites the price line from the product for the chosen branch, read from a new
     * UserDataSource on every call. With the trial on, the line reads "<price> per <period>" and
     * textView40 shows "after <trial> trial". With it off, the line reads "Just <price>/<period>",
     * and textView40 becomes INVISIBLE, so it keeps its space in the layout instead of collapsing.
     */
    private fun setSubCondition(isTrial: Boolean) {
        val userDataSource = UserDataSource()

        if (isTrial) {
            requireView().findViewById<TextView>(R.id.textView40)
                .visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.textView67)
                .text = "${userDataSource.subsList[userDataSource.userLocalOffer.prices[1]]?.price} per ${
                    parsePeriod(
                        userDataSource.subsList[userDataSource.userLocalOffer.prices[1]]?.subscriptionPeriod
                    )
                }"
            requireView().findViewById<TextView>(R.id.textView40)
                .text =
                "after ${parseTrialPeriod(userDataSource.subsList[userDataSource.userLocalOffer.prices[1]]?.freeTrialPeriod)} trial"
        } else {
            requireView().findViewById<TextView>(R.id.textView40)
                .visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.textView67)
                .text =
                "Just ${userDataSource.subsList[userDataSource.userLocalOffer.prices[0]]?.price}/${
                    parsePeriod(
                        userDataSource.subsList[userDataSource.userLocalOffer.prices[0]]?.subscriptionPeriod
                    )
                }"
        }
    }
}
