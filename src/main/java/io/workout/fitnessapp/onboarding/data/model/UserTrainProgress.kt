package io.workout.fitnessapp.onboarding.data.model

/**
 * The user's progress through the workout program, stored as JSON by UserDataSource. Nothing reads
 * any field of it yet, so it has none.
 */
class UserTrainProgress
