/*
 * Single-method callback taking a Workout; RecommendWorkoutAdapter passes it to every
 * WorkoutHolder it creates.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import io.workout.fitnessapp.api.models.Workout

interface OnWorkoutClickListener {

    fun click(workout: Workout)

}
