/*
 * Abstract base for onboarding step fragments that let a host attach the next-button click action.
 */
package io.workout.fitnessapp.onboarding.steps

import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseStepFragment: Fragment() {

    abstract fun setNextButtonListener(action: View.OnClickListener?)
}
