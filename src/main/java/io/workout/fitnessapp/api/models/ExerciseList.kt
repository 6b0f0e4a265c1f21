package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * Wraps the response's "data" array of exercises.
 */
data class ExerciseList(
    @SerializedName("data")
    val data: List<Exercise>
)
