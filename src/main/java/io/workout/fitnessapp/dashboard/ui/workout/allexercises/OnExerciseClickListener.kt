/*
 * Callback for a tap on one exercise row in the list.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import io.workout.fitnessapp.api.models.Exercise

interface OnExerciseClickListener {
    fun onExerciseClicked(exercise: Exercise)
}
