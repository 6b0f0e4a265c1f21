package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * One meal of a day: its name, picture, total energy in kcal and the recipes that make it up.
 */
data class Meals(
        @SerializedName("name")
        val name: String,

        @SerializedName("imageUrl")
        val imageUrl: String,

        @SerializedName("calories")
        val calories: Int,

        @SerializedName("recipes")
        val recipes: List<Recipe>)
