package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * One ingredient of a recipe; weight is in grams.
 */
data class Ingredients(
        @SerializedName("name")
        val name: String,

        @SerializedName("weight")
        val weight: Int)
