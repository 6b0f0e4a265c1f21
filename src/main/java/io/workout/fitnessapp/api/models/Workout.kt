/*
 * Maps one workout from JSON: id, name, calorie count under the key kcal_count, duration and image
 * URL. It also holds the nested list of Block, tags and equipment names.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class Workout (
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("kcal_count")
    val kcal_count: Int,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("blocks")
    val blocks: List<Block>,
    @SerializedName("tags")
    val tags: List<String>,
    @SerializedName("equipments")
    val equipments: List<String>,
)
