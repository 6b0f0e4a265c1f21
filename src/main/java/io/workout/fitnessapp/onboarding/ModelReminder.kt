/*
 * Immutable pair of title and description text for one reminder item.
 */
package io.workout.fitnessapp.onboarding

data class ModelReminder(
    val title:String,
    val desc:String,
)
