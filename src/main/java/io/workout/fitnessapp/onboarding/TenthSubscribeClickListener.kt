/*
 * Click listener that switches the host MainActivity to TenthSubscribeFragment, looking up the
 * activity from the stored fragment on each click.
 */
package io.workout.fitnessapp.onboarding

import android.view.View

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.onboarding.subscriptions.TenthSubscribeFragment

internal class TenthSubscribeClickListener(
    private val fragment: IntroduceFragment
): View.OnClickListener {
    override fun onClick(v: View?) {
        (fragment.requireActivity() as MainActivity).replaceFragment(TenthSubscribeFragment())
    }
}
