/*
 * Supplies the onboarding ViewPager2 pages. FragmentStateAdapter asks for the item count and
 * builds each page on demand by position. With a count of 8, positions 0 to 7 map in order from
 * username through target, and the pager calls createFragment again whenever it needs a fresh
 * instance.
 */
package io.workout.fitnessapp.onboarding

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import io.workout.fitnessapp.R
import io.workout.fitnessapp.TestFragment
import io.workout.fitnessapp.onboarding.steps.BestWeightFragment
import io.workout.fitnessapp.onboarding.steps.CallbackPrepareFragment
import io.workout.fitnessapp.onboarding.steps.GenderFragment
import io.workout.fitnessapp.onboarding.steps.HeightFragment
import io.workout.fitnessapp.onboarding.steps.MuscleGroupFragment
import io.workout.fitnessapp.onboarding.steps.TargetFragment
import io.workout.fitnessapp.onboarding.steps.UserActivityFragment
import io.workout.fitnessapp.onboarding.steps.UsernameFragment
import io.workout.fitnessapp.onboarding.steps.WeightFragment

class OnboardingPagerAdapter(
    private var fragmentActivity: FragmentActivity,
    private var cb: CallbackPrepareFragment
): FragmentStateAdapter(fragmentActivity) {

    /**
     * Must match the number of when branches below; raising it without adding a branch would send
     * the extra positions to the else page.
     */
    override fun getItemCount() = 8

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> UsernameFragment()
            1 -> GenderFragment()
            2 -> HeightFragment()
            3 -> WeightFragment()
            4 -> BestWeightFragment()
            5 -> UserActivityFragment()
            6 -> MuscleGroupFragment()
            7 -> TargetFragment()
            else -> TestFragment().apply {
                arguments = Bundle().also {
                    it.putInt("frame", R.layout.fragment_pick_user_weight)
                }
            }
        }
    }
}
