/*
 * Wraps one Diet under the data key of a JSON response.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class DietBase(
        @SerializedName("data")
        val data: Diet)
