package io.workout.fitnessapp

import android.app.Application
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.apphud.sdk.Apphud
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class WorkoutApp : Application() {

    companion object {
        private lateinit var instance: WorkoutApp

        private const val APPSFLYER_DEV_KEY = "fitness-app-dev-key"

        fun applicationContext(): Context = instance.applicationContext

        /**
         * Stores the store's details of the stored offer's products, by product id; the one-time
         * product among them (if any) is the lifetime purchase the workout gate checks.
         */
        fun loadProducts() {
            val products = Apphud.products(UserDataSource().userLocalOffer.prices)
            UserDataSource().subsList = products.associateBy { it.sku }.toMutableMap()
            products.firstOrNull { it.type == BillingClient.SkuType.INAPP }?.let {
                UserDataSource().lifetimeSubId = it.sku
            }
        }
    }

    /** Stores the campaign of the install's attribution; PrepareFragment picks the offer config by it. */
    val conversionListener = object : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
            (data?.get("campaign") as? String)?.let { UserDataSource().userAttribution = it }
        }

        override fun onConversionDataFail(error: String?) {}

        override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}

        override fun onAttributionFailure(error: String?) {}
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        Apphud.start()
        loadProducts()

        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, conversionListener, this)
        AppsFlyerLib.getInstance().startTracking(this)
    }
}
