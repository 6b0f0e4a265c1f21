/*
 * Carries feedback for one workout. Only workout_id is required, and evaluation, health and text
 * start null until they are set.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class WorkoutFeedback (
    @SerializedName("workout_id")
    var workout_id: Int,
    @SerializedName("evaluation")
    var evaluation: Int? = null,
    @SerializedName("health")
    var health: Int? = null,
    @SerializedName("text")
    var text: String? = null,
)
