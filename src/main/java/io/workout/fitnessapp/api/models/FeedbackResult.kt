package io.workout.fitnessapp.api.models

/**
 * Response of POST /v1/workout-opinion/create. The app only waits for it and reads none of it.
 */
class FeedbackResult
