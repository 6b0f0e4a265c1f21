package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * duration and preparationTime are in seconds; imageUrl and video.url are paths appended to
 * BASE_URL.
 */
data class Exercise(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("tags")
    val tags: List<String>,
    @SerializedName("description")
    val description: String,
    @SerializedName("video")
    val video: Video,
    @SerializedName("preparationTime")
    val preparationTime: Int
)
