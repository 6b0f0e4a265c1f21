/*
 * One named day in a diet, holding its list of meals parsed from JSON.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class Days(
        @SerializedName("id")
        val id: Int,

        @SerializedName("name")
        val name: String,

        @SerializedName("meals")
        val meals: List<Meals>)
