package io.workout.fitnessapp.onboarding.jil

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.onboarding.steps.GoogleFitSyncFragment

/**
 * Google Fit step of the video onboarding, after IntroduceJilVideoFragment: the same layout,
 * permission and sign-in calls as GoogleFitSyncFragment, but a grant and a skip go on to
 * LevelJilFragment.
 */
class GoogleFitJilFragment : GoogleFitSyncFragment() {

    override fun nextStep() {
        (activity as MainActivity).replaceFragment(LevelJilFragment())
    }
}
