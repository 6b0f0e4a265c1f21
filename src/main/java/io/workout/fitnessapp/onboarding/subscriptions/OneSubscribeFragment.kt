/*
 * Shows a three-plan subscription screen. onViewCreated reads three price keys from the local
 * offer, looks up a SkuDetails for each, and fills the matching card, hiding any card whose plan
 * is null. Tapping a card resets every card in plan_container, enlarges the tapped one, fades the
 * trial line in or out and stores the choice in planPosition. The purchase button then passes the
 * plan at planPosition to makePurchase, which starts the Apphud purchase flow. The same method
 * also wires restore, close and the two legal links.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.children
import com.android.billingclient.api.SkuDetails
import com.apphud.sdk.Apphud
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.parseDateMicrosNumeric
import io.workout.fitnessapp.utils.parsePeriod
import io.workout.fitnessapp.utils.parsePeriodTime
import io.workout.fitnessapp.utils.parseTrialPeriod

class OneSubscribeFragment : BaseSubscriptionFragment() {
    /**
     * These three fields may be null; setPlanCard hides the card for a null plan and makePurchase
     * does nothing with it.
     */
    private var fisrtPlan: SkuDetails? = null
    private var secondPlan: SkuDetails? = null
    private var thirdPlan: SkuDetails? = null
    /**
     * Starts at 2, so tapping purchase without choosing a card buys the second plan; values 1 to 3
     * select a plan and any other value makes the purchase button do nothing.
     */
    private var planPosition = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the entries at indices 0, 1 and 2 of prices are used, as keys into subsList.
        val prices = UserDataSource().userLocalOffer.prices
        globalEventTracker("subscription_screen_1", null)
        fisrtPlan = (UserDataSource().subsList[prices[0]])
        secondPlan = (UserDataSource().subsList[prices[1]])
        thirdPlan = (UserDataSource().subsList[prices[2]])
        val planContainer = requireView().findViewById<LinearLayout>(R.id.plan_container)
        // Cards are matched to plans by view id, not by their order in the container.
        planContainer.children.forEach {
            when (it.id) {
                R.id.sub_one_plan_card_first -> setPlanCard(it, fisrtPlan)
                R.id.sub_one_plan_card_second -> setPlanCard(it, secondPlan)
                R.id.sub_one_plan_card_third -> setPlanCard(it, thirdPlan)
            }
        }
        requireView().findViewById<CardView>(R.id.sub_one_plan_card_first).setOnClickListener {
            // deselectAllCards must run before animateCard, because both use the card's single
            // ViewPropertyAnimator; the later scale and listener calls replace the earlier ones,
            // so the tapped card ends at 1.058 instead of being reset to 1.0.
            deselectAllCards()
            animateCard(it as ViewGroup)
            animateTrialText(!fisrtPlan?.freeTrialPeriod.isNullOrBlank())
            // With no trial the text is left unchanged and is only faded out, so the previous
            // plan's trial text stays in the view at zero alpha.
            if (!fisrtPlan?.freeTrialPeriod.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).text =
                    "${parseTrialPeriod(fisrtPlan?.freeTrialPeriod)} for free"
            }
            planPosition = 1
        }

        requireView().findViewById<CardView>(R.id.sub_one_plan_card_second).setOnClickListener {
            deselectAllCards()
            animateCard(it as ViewGroup)
            animateTrialText(!secondPlan?.freeTrialPeriod.isNullOrBlank())
            if (!secondPlan?.freeTrialPeriod.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).text =
                    "${parseTrialPeriod(secondPlan?.freeTrialPeriod)} for free"
            }
            planPosition = 2
        }

        requireView().findViewById<CardView>(R.id.sub_one_plan_card_third).setOnClickListener {
            deselectAllCards()
            animateCard(it as ViewGroup)
            animateTrialText(!thirdPlan?.freeTrialPeriod.isNullOrBlank())
            if (!thirdPlan?.freeTrialPeriod.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).text =
                    "${parseTrialPeriod(thirdPlan?.freeTrialPeriod)} for free"
            }
            planPosition = 3
        }

        requireView().findViewById<TextView>(R.id.tv_sub_one_restore).setOnClickListener {
            // Restore only asks Apphud to sync purchases; nothing on this screen reacts to the
            // result.
            Apphud.syncPurchases()
        }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<TextView>(R.id.sub_one_privacy_policy).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://workoutapp.example/privacy_policy.html")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.sub_one_terms_of_use).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://workoutapp.example/terms_and_conditions_of_use.html")
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.btn_sub_one_purchase).setOnClickListener {
            // This reads planPosition at tap time, so it buys whichever card was tapped last.
            when (planPosition) {
                1 -> makePurchase(fisrtPlan)
                2 -> makePurchase(secondPlan)
                3 -> makePurchase(thirdPlan)
            }
        }
    }

    /**
     * A null plan makes no purchase. On a paid purchase (no error) the callback closes the screen
     * and then logs the success event.
     */
    private fun makePurchase(skuDetails: SkuDetails?) {
        skuDetails?.let {
            Apphud.purchase(requireActivity(), it) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_1_success_trial", null)
                }
            }
        }
    }

    private fun animateCard(card: ViewGroup) {
        card.getChildAt(0)
            .setBackgroundResource(R.drawable.subscribe_one_card_background)
        // Scales the tapped card to 1.058 over 250 ms at a constant rate; the end listener sets
        // the final scale directly so the card stays enlarged.
        card.animate().scaleX(1.058f).scaleY(1.058f).setDuration(250)
            .setInterpolator(LinearInterpolator()).setListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        card.scaleX = 1.058f
                        card.scaleY = 1.058f
                    }
                }
            )
    }

    /**
     * Every child of plan_container is cast to ViewGroup, and its first child gets the empty
     * background, so each card must be a ViewGroup with at least one child.
     */
    private fun deselectAllCards() {
        val planContainer = requireView().findViewById<LinearLayout>(R.id.plan_container)
        planContainer.children.forEach {
            (it as ViewGroup).getChildAt(0)
                .setBackgroundResource(R.drawable.subscribe_one_empty_background)
            it.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250)
                .setInterpolator(LinearInterpolator()).setListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                        }
                    }
                )
        }
    }

    private fun animateTrialText(show: Boolean) {
        if (show) {
            // alpha(1.0f) replaces the preceding alphaBy(0.0f) on the same animator, so the view
            // fades from its current alpha to fully visible.
            requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).animate()
                .alphaBy(0.0f).alpha(1.0f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).alpha =
                            1.0f
                    }
                })
        } else {
            // As above, alpha(0.0f) overrides alphaBy(1.0f), so the fade starts from the current
            // alpha and ends fully transparent.
            requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).animate()
                .alphaBy(1.0f).alpha(0.0f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        requireView().findViewById<TextView>(R.id.tv_sub_one_trial_duration).alpha =
                            0.0f
                    }
                })
        }
    }

    /**
     * Fills a card's text views from a plan, relying on a fixed child layout inside the card.
     */
    private fun setPlanCard(card: View, sub: SkuDetails?) {
        if (sub == null) {
            card.visibility = View.GONE
        } else {
            // The card's text views are addressed by their position inside its inner layout
            val cv = (card as ViewGroup).getChildAt(0) as ViewGroup

            val tvPlanPeriodTime = cv.getChildAt(0) as TextView
            val tvPlanPeriodUnit = cv.getChildAt(1) as TextView
            val tvPlanPrice = cv.getChildAt(2) as TextView
            val tvPlanPeriodUnitTotal = cv.getChildAt(3) as TextView
            // The child at index 4 is not touched here.
            val tvOldPlanPrice = cv.getChildAt(5) as TextView

            val weeksCount = parseDateMicrosNumeric(sub.subscriptionPeriod)
            // The first division is on Long values, so 9_990_000 micros gives 9 before being
            // divided by weeksCount, and the fraction is lost.
            val priceForWeek = (sub.originalPriceAmountMicros / 1000000) / weeksCount

            // Shows one character of the period string; for "P3M" this is "3".
            tvPlanPeriodTime.text = "${sub.subscriptionPeriod[1]}"
            tvPlanPeriodUnit.text = parsePeriod(sub.subscriptionPeriod)
            // The first three characters of the formatted price string come before the derived
            // value; a price string shorter than three characters would make subSequence throw.
            tvPlanPrice.text = "${sub.price.subSequence(0, 3)} $priceForWeek"
            tvPlanPeriodUnitTotal.text =
                "/${parsePeriodTime(sub.subscriptionPeriod.toLowerCase()[2])}"
            // The full formatted price goes into the old-price view, while tvPlanPrice shows the
            // derived value.
            tvOldPlanPrice.text = sub.price
        }
    }
}
