package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * The reply to the define request: "data" holds the program picked for the user.
 */
data class OnboardingWorkoutProgram(
    @SerializedName("data")
    val data: Program
) {
    data class Program(
        @SerializedName("id")
        val id: Int
    )
}
