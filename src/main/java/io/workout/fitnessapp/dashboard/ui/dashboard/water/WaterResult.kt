/*
 * Pairs an optional water record with the message the fragment switches on.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.water

import io.workout.fitnessapp.dashboard.model.local.data.Water

data class WaterResult(
    val water: Water?,
    val message: String
)
