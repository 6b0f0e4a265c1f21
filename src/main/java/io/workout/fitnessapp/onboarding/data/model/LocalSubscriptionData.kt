package io.workout.fitnessapp.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * The offer kept on the device: the product ids of its prices, the onboarding paywall screen and
 * the paywall screen shown inside the app. A stored offer without "inappscreen" reads 0, as
 * SubscribeConfig.getInAppScreen() does for a config without it.
 */
data class LocalSubscriptionData(
    @SerializedName("prices")
    val prices: List<String>,
    @SerializedName("screens")
    val screens: Int,
    @SerializedName("inappscreen")
    val inappscreen: Int
)
