/*
 * Shows the user's saved onboarding answers on a profile screen: activity level, goal and chosen
 * muscle groups. onViewCreated reads each answer from a new UserDataSource, turns the stored type
 * constant into display text through one of three when-based mappers, and writes it into a
 * TextView of the inflated layout. The back arrow returns to the profile destination through the
 * host DashboardActivity.
 */
package io.workout.fitnessapp.dashboard.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_BREAST
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_HANDS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_LEGS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_PRESS
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIN_EXERCISES
import io.workout.fitnessapp.utils.TYPE_TARGET_FORM
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.TYPE_TARGET_SAVE_MUSCLE

/**
 * Holds no state of its own; every value is read afresh from UserDataSource each time the view is
 * created.
 */
class UserGoalFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_user_goal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Click listeners
        view.findViewById<ImageView>(R.id.btn_profile_user_goal_back).setOnClickListener { (activity as DashboardActivity).navigateTo(R.id.navigation_profile) }

        //View binding
        view.findViewById<TextView>(R.id.tv_profile_user_activity).text = remapUserActivity(UserDataSource().activity)
        view.findViewById<TextView>(R.id.tv_profile_user_target).text = remapUserGoal(UserDataSource().target)
        var userMuscles = ""
        // Each mapped name is followed by one space, so the text ends in a space: for groups
        // [BREAST, LEGS] it becomes the breast text, a space, the legs text and a space. An
        // unknown group maps to "" but still adds its space.
        UserDataSource().muscleGroup.forEach { userMuscles = "$userMuscles${remapUserMuscleGroup(it)} " }
        view.findViewById<TextView>(R.id.tv_profile_user_muscle_group).text = userMuscles
    }


    /**
     * An activity value matching none of the five constants falls back to the minimum-exercise
     * text rather than showing the raw value.
     */
    private fun remapUserActivity(act: String) : String {
        when (act) {
            TYPE_MIN_EXERCISES -> return getString(R.string.onboarding_steps_text_min_exercises)
            TYPE_LIGHT_EXERCISE -> return getString(R.string.onboarding_steps_text_light_exercises)
            TYPE_MIDDLE_EXERCISE -> return getString(R.string.onboarding_steps_text_mid_exercises)
            TYPE_INTENSE_EXERCISE  -> return getString(R.string.onboarding_steps_text_intense_exercises)
            TYPE_HARD_EXERCISE -> return getString(R.string.onboarding_steps_text_hard_exercises)
        }

        return getString(R.string.onboarding_steps_text_min_exercises)
    }

    /**
     * An unrecognised goal is shown as the form target, the same fallback pattern as
     * remapUserActivity.
     */
    private fun remapUserGoal(goal: String) : String {
        when (goal) {
            TYPE_TARGET_FORM -> return getString(R.string.onboarding_steps_text_target_form)
            TYPE_TARGET_INCREASE_MUSCLE -> return getString(R.string.onboarding_steps_text_target_increase_muscle)
            TYPE_TARGET_LOSS_WEIGHT -> return getString(R.string.onboarding_steps_text_target_loss_weight)
            TYPE_TARGET_SAVE_MUSCLE -> return getString(R.string.onboarding_steps_text_target_save_muscle)
        }

        return getString(R.string.onboarding_steps_text_target_form)
    }

    /**
     * Unlike the other two mappers, an unrecognised group yields an empty string, so it shows as a
     * blank in the joined list.
     */
    private fun remapUserMuscleGroup(group: String) : String {
        when (group) {
            TYPE_GROUP_MUSCLE_BREAST -> return getString(R.string.onboarding_muscle_group_breast)
            TYPE_GROUP_MUSCLE_HANDS -> return getString(R.string.onboarding_muscle_group_hands)
            TYPE_GROUP_MUSCLE_LEGS -> return getString(R.string.onboarding_muscle_group_legs)
            TYPE_GROUP_MUSCLE_PRESS  -> return getString(R.string.onboarding_muscle_group_press)
        }

        return ""
    }
}
