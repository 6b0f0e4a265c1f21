/*
 * Holds one training day: its number, its date string and whether it was passed.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.data

data class TrainProgress(
    val currentTrain: Int = 0,
    val dateOfTrain: String,
    val isTrainPassed: Boolean = false
)
