/*
 * Shows a paywall with three subscription plan cards, lets the user pick one and buys it through
 * Apphud. onViewCreated first builds skuPlans from the local offer, then highlights the second
 * card, wires the click handlers and writes each card's texts from its SkuDetails. planPosition is
 * the shared selection state: card taps set it, then selectPlan and the purchase button read
 * skuPlans at that index. A highlight change always runs deselectAllPlans before selectPlan, so
 * only one card looks selected.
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
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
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

class TwoSubscribeFragment : BaseSubscriptionFragment() {

    /**
     * Index into skuPlans of the selected card; 0, 1 and 2 match card_plan_one, two and three. It
     * starts at 1 to agree with the second card being highlighted on open.
     */
    private var planPosition = 1
    /**
     * Index i backs the card at position i. Entries are nullable, so a slot can be empty.
     */
    val skuPlans = ArrayList<SkuDetails?>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each price key of the local offer picks one SkuDetails, so the key order decides which
        // product each card shows.
        UserDataSource().userLocalOffer.prices.forEach {
            skuPlans.add(UserDataSource().subsList[it])
        }

        // The restore link only re-syncs existing purchases with Apphud and does not close the
        // screen.
        requireView().findViewById<TextView>(R.id.tv_sub_one_restore)
            .setOnClickListener { Apphud.syncPurchases() }

        requireView().findViewById<ImageView>(R.id.iv_sub_one_close).setOnClickListener {
            closeSubscription()
        }

        requireView().findViewById<TextView>(R.id.sub_one_privacy_policy).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://workout-app.example/privacy_policy.html")
            this.startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.sub_one_terms_of_use).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://workout-app.example/terms_and_conditions_of_use.html")
            this.startActivity(intent)
        }

        val card = requireView().findViewById<CardView>(R.id.card_plan_two)

        // This runs after skuPlans is filled, because selectPlan reads skuPlans[planPosition],
        // here index 1.
        selectPlan(card)

        // Each handler sets planPosition before selectPlan, since selectPlan takes its details
        // from that index and not from the tapped card.
        requireView().findViewById<CardView>(R.id.card_plan_one).setOnClickListener {
            planPosition = 0
            deselectAllPlans()
            selectPlan(it as ViewGroup)
        }

        requireView().findViewById<CardView>(R.id.card_plan_two).setOnClickListener {
            planPosition = 1
            deselectAllPlans()
            selectPlan(it as ViewGroup)
        }

        requireView().findViewById<CardView>(R.id.card_plan_three).setOnClickListener {
            planPosition = 2
            deselectAllPlans()
            selectPlan(it as ViewGroup)
        }

        // Buys whatever plan planPosition points at when the button is tapped.
        requireView().findViewById<CardView>(R.id.btn_sub_two_purchase).setOnClickListener {
            globalEventTracker("subscription_screen_2_start_purchase", null)
            // On a paid purchase (no error) the callback closes the screen and marks success.
            Apphud.purchase(requireActivity(), skuPlans[planPosition]!!) { result ->
                if (result.error == null) {
                    successClose()
                    globalEventTracker("subscription_screen_2_success", null)
                }
            }
        }

        // Cards are matched by id rather than by child order, so any other children of
        // plan_container are left untouched.
        requireView().findViewById<LinearLayout>(R.id.plan_container).children.forEach {
            when (it.id) {
                R.id.card_plan_one -> fillPlan(it, skuPlans[0])
                R.id.card_plan_two -> fillPlan(it, skuPlans[1])
                R.id.card_plan_three -> fillPlan(it, skuPlans[2])

            }
        }
    }

    /**
     * Every child of plan_container is cast to ViewGroup, so that container may hold only
     * ViewGroups.
     */
    private fun deselectAllPlans() {
        requireView().findViewById<LinearLayout>(R.id.plan_container).children.forEach {
            deselectPlanButton(it as ViewGroup)
        }
    }

    // Plan card body children: 0 = trial badge, 2 = period and full price, 3 = price per period unit.
    private fun fillPlan(v: View, sub: SkuDetails?) {
        // The price is cut to whole currency units by Long division, then split across periodNum.
        // For example, 29_990_000 micros gives 29 before it is divided by periodNum.
        val periodNum =
            parseDateMicrosNumeric(sub?.subscriptionPeriod!!)
        val pricePerUnit =
            sub.originalPriceAmountMicros / 1_000_000 / periodNum

        (v as ViewGroup).getChildAt(0).let {
            (it as ViewGroup).getChildAt(3).let { t ->
                (t as TextView).text = "${
                    sub.price.subSequence(
                        0,
                        3
                    )
                } $pricePerUnit / ${parsePeriodTime(sub.subscriptionPeriod.lowercase()[2])}"
            }
            // Index 1 of a period such as "P3M" is the count digit '3', which is placed before the
            // unit text from parsePeriod. The next child gets the full formatted price.
            it.getChildAt(2).let { ic ->
                (ic as ViewGroup).getChildAt(0).let { nu ->
                    (nu as TextView).text =
                        "${sub.subscriptionPeriod[1]} ${parsePeriod(sub.subscriptionPeriod)}"
                }
                ic.getChildAt(1).let { pr ->
                    (pr as TextView).text = sub.price
                }
            }
            // The trial badge's label gets the trial text, even on plans whose trial period is
            // blank.
            it.getChildAt(0).let {
                (it as ViewGroup).getChildAt(0).let { t ->
                    (t as TextView).text =
                        "${parseTrialPeriod(sub.freeTrialPeriod)} for free"
                }
            }
        }
    }

    /**
     * Undoes selectPlan on one card: it hides the trial badge and the marker inside the body and
     * restores the plain backgrounds.
     */
    private fun deselectPlanButton(viewGroup: ViewGroup) {
        (viewGroup.getChildAt(0) as ViewGroup).let { p ->
            p.getChildAt(0).visibility = View.GONE
            (p as ConstraintLayout).setBackgroundResource(R.drawable.cardview_sub_two_body)
            (p.getChildAt(1) as LinearLayout).setBackgroundResource(R.drawable.cardview_sub_two_body)

            (p.getChildAt(1) as ViewGroup).getChildAt(0).visibility = View.GONE

        }
    }

    private fun selectPlan(viewGroup: ViewGroup) {
        (viewGroup.getChildAt(0) as ViewGroup).let { p ->

            val details = skuPlans[planPosition]

            // This can only show the badge; hiding it is left to deselectPlanButton.
            details?.freeTrialPeriod?.let {
                if (it.isNotBlank()) (p).getChildAt(0).visibility = View.VISIBLE
            }

            // A null plan counts as having no trial, so the button then reads "Start Now".
            if (details?.freeTrialPeriod.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_sub_purchase_info).let { t ->
                    t.text = "Start Now"
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_sub_purchase_info).let { t ->
                    t.text = "Try"
                }
            }

            (p as ConstraintLayout).setBackgroundResource(R.drawable.cardview_sub_two_body_selected)
            (p.getChildAt(1) as LinearLayout).setBackgroundResource(R.drawable.cardview_sub_two_body_selected)
            (p.getChildAt(1) as LinearLayout).let { t ->
                t.getChildAt(0).visibility = View.VISIBLE
            }
        }

    }
}
