/*
 * Sets the contract that every player slide fragment must fulfil: play, pause, sound toggling and
 * a player callback.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import androidx.fragment.app.Fragment

abstract class SlideFragment : Fragment() {
    /**
     * Each subclass decides what its Boolean result means.
     */
    abstract fun play(): Boolean
    abstract fun pause(): Boolean
    abstract fun setSound(value: Boolean)
    abstract fun setPlayerCallback(callback: ExercisePlayerCallback)

}
