/*
 * Declares a callback that receives a flag to show or hide the paused layout.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

interface OnPlayerStateListener {
    fun showPausdeLayout(show: Boolean)
}
