/*
 * Gson response wrapper whose "data" key holds a list of Workout.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class WorkoutList(
    @SerializedName("data")
    val data: List<Workout>
)
