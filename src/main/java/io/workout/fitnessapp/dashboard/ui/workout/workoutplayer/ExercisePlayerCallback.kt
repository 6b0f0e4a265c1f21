/*
 * Calls a slide makes on its player to lock swiping, advance, and toggle timer, controls or
 * gradient.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

interface ExercisePlayerCallback
{
    fun lockSwipe(value:Boolean)
    fun hideTimer()
    fun scrollNextExercise()
    fun showPlayerControls(value: Boolean)
    fun hideGradient(value: Boolean)
}
