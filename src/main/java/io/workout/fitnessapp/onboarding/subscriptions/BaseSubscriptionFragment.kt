/*
 * Shared exit logic for the subscription screens: subclasses call closeSubscription when the user
 * dismisses a screen and successClose after a purchase succeeds. Both methods branch on the
 * hosting activity. Under MainActivity they start DashboardActivity and finish the host, under
 * DashboardActivity they pop its nav back stack, and any other host gets no action.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import androidx.fragment.app.Fragment
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA

open class BaseSubscriptionFragment: Fragment() {

    fun closeSubscription() {
        if (activity is MainActivity) {
            startActivity(Intent(requireActivity(), DashboardActivity::class.java))
            activity?.finish()
        } else if (activity is DashboardActivity) {
            (activity as DashboardActivity).navController.popBackStack()
        }
    }

    fun successClose() {
        if (activity is MainActivity) {
            startActivity(Intent(requireActivity(), DashboardActivity::class.java))
            activity?.finish()
        } else if (activity is DashboardActivity) {
            // When the arguments carry non-blank WORKOUT_PLAYER_DATA, FlatExerciseActivity is
            // started with that same string before the pop; null or blank data only pops the back
            // stack.
            val data = arguments?.getString(WORKOUT_PLAYER_DATA)
            if (!data.isNullOrBlank()) {
                //Open workout player if purchase was successfull
                val intent = Intent(context, FlatExerciseActivity::class.java)
                intent.putExtra(WORKOUT_PLAYER_DATA, arguments?.getString(WORKOUT_PLAYER_DATA))
                startActivityForResult(intent, 777)
            }
            (activity as DashboardActivity).navController.popBackStack()

        }
    }
}
