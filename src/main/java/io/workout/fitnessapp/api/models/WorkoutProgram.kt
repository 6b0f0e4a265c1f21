/*
 * Gson model of a single program, mapping each JSON key to a same-named property, including its
 * nested Workout list.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class WorkoutProgram(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("workouts")
val workouts: List<Workout>
)
