/*
 * Shows a subscription offer and runs a Google Play Billing purchase for one of two monthly plans.
 * onViewCreated builds billingClient and connects, and only a successful setup calls
 * querySkuDetails, which fills subsList and shows the non-trial price. The switch chooses the
 * trial or non-trial plan, and the sign-up card launches the billing flow for that plan's entry in
 * subsList. Purchase results come back through the listener to handlePurchase, which acknowledges
 * completed purchases and opens DashboardActivity.
 */
package io.workout.fitnessapp.onboarding.steps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity

class SubscribeFragment:Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_four, container, false)
    }

    /**
     * Assigned in onViewCreated; querySkuDetails and handlePurchase use it, so they may run only
     * after that assignment.
     */
    lateinit var billingClient: BillingClient
    /**
     * Keyed by SKU id and filled only by the querySkuDetails callback; until then every lookup
     * returns null.
     */
    private val subsList: MutableMap<String, SkuDetails> = mutableMapOf()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Receives updates for flows launched on billingClient; a null list is ignored,
        // billingResult is not read, and each purchase goes to handlePurchase, which does its own
        // state check.
        val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                if (purchases != null){
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
            }
        // Both text links open an external page with ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        view.findViewById<TextView>(R.id.textView41).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy_policy.html"))
            startActivity(browserIntent)
        }

        view.findViewById<TextView>(R.id.textView42).setOnClickListener {
            val browserIntent0 = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms_and_conditions_of_use.html"))
            startActivity(browserIntent0)
        }
        // Pending purchases must be enabled before build; they reach handlePurchase in PENDING
        // state and are skipped there.
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        // Connection is asynchronous; SKUs are queried only when setup returns OK, otherwise
        // subsList stays empty.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }
            override fun onBillingServiceDisconnected() {

            }
        })
        view.findViewById<CardView>(R.id.btn_sign_up)?.let {
            it.setOnClickListener {
                startActivity(
                    Intent(
                        activity,
                        DashboardActivity::class.java
                    )
                )
                activity?.finish()
            }
        }

        // Matches the layout to the switch's initial state before any toggle happens.
        if (requireView().findViewById<Switch>(R.id.switch2).isChecked){
            requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.VISIBLE
        } else
        {
            requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.GONE
        }

        // Checked means the trial plan: hide not_sure, show the trial text and the trial SKU's
        // price; unchecked reverses this with the non-trial SKU.
        requireView().findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { _ , isChecked ->

            if (isChecked){
                requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView67).text = getString(R.string.sub_two_price, subsList["fit.monthly.subscription.more.trial"]?.price)
            } else
            {
                requireView().findViewById<LinearLayout>(R.id.not_sure).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.free_trial_enabled).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textView67).text = getString(R.string.sub_two_price, subsList["fit.monthly.subscription.less"]?.price)
            }
        }

        // A checked switch buys the trial SKU, an unchecked one the non-trial SKU; if that SKU is
        // missing from subsList, return@setOnClickListener ends the tap with no flow. The outcome
        // arrives later through purchasesUpdatedListener.
        view.findViewById<CardView>(R.id.btn_sign_up).setOnClickListener {
            val flowParams:BillingFlowParams?
            val responseCode:BillingResult = if (requireView().findViewById<Switch>(R.id.switch2).isChecked) {
                flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(subsList["fit.monthly.subscription.more.trial"]?:return@setOnClickListener)
                    .build()

                billingClient.launchBillingFlow(requireActivity(), flowParams)
            } else {
                flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(subsList["fit.monthly.subscription.less"]?:return@setOnClickListener)
                    .build()

                billingClient.launchBillingFlow(requireActivity(), flowParams)
            }

            responseCode.responseCode
        }
    }

    /**
     * Requests both subscription ids in one SUBS query; must run after the connection reports OK.
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("fit.monthly.subscription.less")
        skuList.add("fit.monthly.subscription.more.trial")
        val params = SkuDetailsParams.newBuilder()
        params.setType(BillingClient.SkuType.SUBS).setSkusList(skuList)
        // A null or empty list leaves subsList as it was, yet the price text is still refreshed
        // from whatever it holds.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (skuDetailsList!=null && skuDetailsList.isNotEmpty()) {
                for (skuDetails in skuDetailsList) {
                    subsList[skuDetails.sku] = skuDetails
                }
            }

            // show the price of the plan without trial
            requireView().findViewById<TextView>(R.id.textView67).text = getString(R.string.sub_two_price, subsList["fit.monthly.subscription.less"]?.price)
        }
    }


    /**
     * Only PURCHASED purchases are acknowledged; PENDING and other states return at once. Play
     * refunds purchases left unacknowledged for three days.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // On OK, opens DashboardActivity and finishes the host activity so back does not return
        // here; any other code shows a toast and stays.
        val listener = AcknowledgePurchaseResponseListener { it ->
            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                startActivity(
                    Intent(
                        requireActivity(),
                        DashboardActivity::class.java
                    )
                )
                activity?.finish()
            } else {
                Toast.makeText(requireContext(),"Oops.. Something get wrong.",Toast.LENGTH_SHORT).show()
            }
        }
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
    }
}
