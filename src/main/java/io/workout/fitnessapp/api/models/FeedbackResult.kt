package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

/**
 * Response of POST /v1/workout-opinion/create. The app only waits for it; the stored opinion, if
 * the server echoes it, is kept here unread.
 */
data class FeedbackResult(
    @SerializedName("data")
    val data: WorkoutFeedback? = null
)
