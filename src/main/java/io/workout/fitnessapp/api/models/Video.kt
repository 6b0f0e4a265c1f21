/*
 * Describes a video by its URL, plus integer preview duration and offset read from matching JSON
 * keys.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class Video(
    @SerializedName("url")
    val url: String,
    @SerializedName("previewDuration")
    val previewDuration: Int,
    @SerializedName("previewOffset")
    val previewOffset: Int,
)
