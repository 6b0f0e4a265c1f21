/*
 * Pairs a recipe tag string with a selection flag that defaults to false.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class RecipeTag(
    @SerializedName("tag")
    val tag: String,
    @SerializedName("isSelected")
    val isSelected: Boolean = false,
)
