/*
 * Callback that WorkoutHolder invokes with the workout whose row was tapped.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import io.workout.fitnessapp.api.models.Workout

interface OnWorkoutClickListener {
    fun onClick(workout: Workout)
}
