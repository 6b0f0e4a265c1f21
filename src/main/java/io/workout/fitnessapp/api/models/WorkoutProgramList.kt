/*
 * Gson wrapper whose "data" key holds a single WorkoutProgram, not a list.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class WorkoutProgramList(
    @SerializedName("data")
    val data: WorkoutProgram
)
