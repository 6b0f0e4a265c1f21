/*
 * Immutable value pairing a block name with an integer duration and type.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday.model

data class Graph(
    val duration: Int,
    val blockName: String,
    val type: Int
)
