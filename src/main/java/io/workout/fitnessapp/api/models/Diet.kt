/*
 * A diet plan parsed from JSON, holding its name, image URL, daily calorie total, duration and a
 * list of days with their meals nested inside.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class Diet(
        @SerializedName("id")
        val id: Int,

        @SerializedName("name")
        val name: String,

        @SerializedName("imageUrl")
        val imageUrl: String,

        @SerializedName("caloriesPerDay")
        val caloriesPerDay: Int,

        @SerializedName("duration")
        val duration: Int,

        @SerializedName("days")
        val days: List<Days>
)
