/*
 * Reads a subscription config whose screen fields arrive from JSON untyped and turns each into an
 * Int screen number. Each getter accepts a Double, which is how Gson maps a JSON number into Any,
 * or an Int, or a String. Only screens and onboarding pick at random from a comma list. The
 * fallback is -1 for screens and 0 for the other two.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName
import kotlin.random.Random

data class SubscribeConfig(
    @SerializedName("prices")
    val prices: List<String>?,
    @SerializedName("screens")
    val screens: Any?,
    @SerializedName("inappscreen")
    val inappscreen: Any?,
    @SerializedName("onboarding")
    val onboarding: Any?,
) {
    // A string value holds a comma-separated list; one entry is picked at random
    fun getRandomScreen(): Int {
        if(screens is Double) {
            // toInt truncates, so 2.0 gives 2.
            return screens.toInt()
        } else if (screens is Int) {
            return screens
        } else if(screens is String) {
            // For " 1, 3" the spaces are stripped to "1,3", which splits to ["1","3"], and one
            // entry is picked. A non-numeric entry throws NumberFormatException.
            return screens.replace(" ", "").split(",").random(Random.Default).toInt()
        }
        // Reached when screens is null or of another type.
        return -1
    }

    fun getInAppScreen(): Int {
        if(inappscreen is Double) {
            return inappscreen.toInt()
        } else if (inappscreen is Int) {
            return inappscreen
        } else if(inappscreen is String) {
            // The string is parsed whole, with no list split.
            return inappscreen.toInt()
        }
        return 0
    }


    fun getOnboardingScreen(): Int {
        if(onboarding is Double) {
            return onboarding.toInt()
        } else if (onboarding is Int) {
            return onboarding
        } else if(onboarding is String) {
            return onboarding.replace(" ", "").split(",").random(Random.Default).toInt()
        }
        return 0
    }
}
