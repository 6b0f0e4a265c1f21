/*
 * Holds one recipe as Gson reads it from JSON, where each @SerializedName key matches its property
 * name. Nutrition, weight and timing figures are plain integers, and tags and ingredients arrive
 * as lists.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, two recipes are equal only when every field matches, including both lists.
 */
data class Recipe (
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("calories")
    val calories: Int,
    @SerializedName("preparationTime")
    val preparationTime: Int,
    @SerializedName("grams")
    val grams: Int,
    @SerializedName("proteins")
    val proteins: Int,
    @SerializedName("fats")
    val fats: Int,
    @SerializedName("carbohydrates")
    val carbohydrates: Int,
    @SerializedName("cookingMethod")
    val cookingMethod: String,
    @SerializedName("tags")
    val tags: List<String>,
    @SerializedName("ingredients")
    val ingredients: List<Ingredients>,
)
