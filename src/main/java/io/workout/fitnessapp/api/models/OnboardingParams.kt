package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * The questionnaire answers sent to define a workout program, as the API's codes (see
 * PrepareFragment's remap functions). Weight is in kg and height in cm.
 */
data class OnboardingParams(
    @SerializedName("gender")
    val gender: Int,
    @SerializedName("weight")
    val weight: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("activity")
    val activity: Int,
    @SerializedName("target")
    val target: Int,
    @SerializedName("muscleGroups")
    val muscleGroups: List<Int>
)
