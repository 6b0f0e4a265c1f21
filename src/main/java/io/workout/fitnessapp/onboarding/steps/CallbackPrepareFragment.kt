/*
 * Callback for advancing to the next onboarding slide; the default does nothing.
 */
package io.workout.fitnessapp.onboarding.steps

interface CallbackPrepareFragment {
    fun nextSlide() {}
}
