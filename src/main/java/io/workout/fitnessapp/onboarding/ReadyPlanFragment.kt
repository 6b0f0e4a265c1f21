/*
 * Builds the last onboarding screen, which sums up the user's plan from values read from
 * UserDataSource when the view is created. onViewCreated logs a screen event and fills in the
 * weight, the activity level and the goal. It also sets an image and headline chosen by gender and
 * goal, then wires two buttons. The forward button opens a subscription fragment picked from the
 * stored offer's screens. The back button returns to OnboardingStepsFragment. Both go through
 * MainActivity.replaceFragment, so this fragment must be hosted by MainActivity, and values that
 * match no branch leave the layout's own text and image in place.
 */
package io.workout.fitnessapp.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.steps.BaseStepFragment
import io.workout.fitnessapp.onboarding.steps.OnboardingStepsFragment
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIN_EXERCISES
import io.workout.fitnessapp.utils.TYPE_TARGET_FORM
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.TYPE_TARGET_SAVE_MUSCLE
import io.workout.fitnessapp.utils.getSubscriptionFragment
import io.workout.fitnessapp.utils.toLbs
import io.workout.fitnessapp.utils.globalEventTracker

/**
 * Every summary value is read from a UserDataSource created on the spot inside onViewCreated, so
 * the screen shows what was stored when the view was built and does not follow later changes until
 * the view is created again.
 */
class ReadyPlanFragment : BaseStepFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_ready_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event is sent each time onViewCreated runs, so recreating this view logs the screen
        // again.
        globalEventTracker("onboarding_screen_ready_plan", null)

        // These first three lookups use safe calls, so a layout without the id just skips the
        // step, while the requireView() lookups further down throw if the id is missing.
        view.findViewById<TextView>(R.id.tv_intro_step_desc)?.text =
            getString(R.string.onboarding_steps_caption_ready_plan)

        view.findViewById<TextView>(R.id.tv_intro_btn_text_caption)?.text =
            getString(R.string.onboarding_steps_text_btn_ready_plan_start)

        view.findViewById<View?>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener {
            // The cast throws if the fragment is detached or hosted by another activity, so the
            // click only works while attached to MainActivity.
            val manager = activity as MainActivity
            // The offer's screens are read at click time, not when the view was built, and
            // getSubscriptionFragment turns them into the fragment to show.
            manager.replaceFragment(
                getSubscriptionFragment(UserDataSource().userLocalOffer.screens)
            )
        }

        //set weight caption
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            // Only UNIT_US passes the stored target weight through toLbs. Any other unit shows
            // the stored value unchanged. The view has no null check, so the layout must contain
            // this id.
            view.findViewById<TextView>(R.id.tv_plan_user_weight).text =
                getString(
                    R.string.onboarding_steps_caption_weight_metric_us,
                    UserDataSource().target_weight.toLbs
                )
        } else {
            view.findViewById<TextView>(R.id.tv_plan_user_weight).text =
                getString(
                    R.string.onboarding_steps_caption_weight_metric_unit,
                    UserDataSource().target_weight
                )
        }

        // Goes back by building a fresh OnboardingStepsFragment instead of popping the back stack,
        // and puts the integer 7 under the key "page" in its arguments for that fragment to read.
        requireView().findViewById<ImageView>(R.id.btn_backstep_ready_plan).setOnClickListener {
            val fragment = OnboardingStepsFragment()
            val bundle = Bundle()
            bundle.putInt("page", 7)
            fragment.arguments = bundle
            val manager = activity as MainActivity
            manager.replaceFragment(fragment)
        }

        //set user level caption
        when (UserDataSource().activity) {
            // Only the five listed activity constants set the level caption; any other stored
            // value keeps the layout's default text. This branch uses getText, which keeps styling
            // from the string resource, while the others use getString.
            TYPE_MIN_EXERCISES -> requireView().findViewById<TextView>(R.id.tv_plan_user_level).text =
                getText(R.string.onboarding_steps_text_min_exercises)

            TYPE_LIGHT_EXERCISE -> requireView().findViewById<TextView>(R.id.tv_plan_user_level).text =
                getString(R.string.onboarding_steps_text_light_exercises)

            TYPE_MIDDLE_EXERCISE -> requireView().findViewById<TextView>(R.id.tv_plan_user_level).text =
                getString(R.string.onboarding_steps_text_mid_exercises)

            TYPE_INTENSE_EXERCISE -> requireView().findViewById<TextView>(R.id.tv_plan_user_level).text =
                getString(R.string.onboarding_steps_text_intense_exercises)

            TYPE_HARD_EXERCISE -> requireView().findViewById<TextView>(R.id.tv_plan_user_level).text =
                getString(R.string.onboarding_steps_text_hard_exercises)
        }

        if (UserDataSource().gender == TYPE_GENDER_FEMALE) {
        }

        // Gender is read once into a local. A value that is neither the female nor the male
        // constant skips both branches, so iv_ready_plan and tv_ready_plan stay as the layout
        // defines them.
        val gender = UserDataSource().gender
        if (gender == TYPE_GENDER_FEMALE) {
            // For female users, weight loss shows ic_ready_2_w and muscle gain shows ic_ready_1_w.
            // The male branch swaps these to ic_ready_1_m and ic_ready_2_m. Form and save-muscle
            // share the ic_ready_3 image and the same headline in both branches.
            when (UserDataSource().target) {
                TYPE_TARGET_FORM -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_3_w)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Your individual plan is ready"
                }

                TYPE_TARGET_LOSS_WEIGHT -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_2_w)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Get slim and get the body of your dreams"
                }

                TYPE_TARGET_INCREASE_MUSCLE -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_1_w)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Become strong and get the body of your dreams"
                }

                TYPE_TARGET_SAVE_MUSCLE -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_3_w)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Your individual plan is ready"
                }
            }
        } else if (gender == TYPE_GENDER_MALE) {
            when (UserDataSource().target) {
                TYPE_TARGET_FORM -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_3_m)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Your individual plan is ready"
                }

                TYPE_TARGET_LOSS_WEIGHT -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_1_m)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Get slim and get the body of your dreams"
                }

                TYPE_TARGET_INCREASE_MUSCLE -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_2_m)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Become strong and get the body of your dreams"
                }

                TYPE_TARGET_SAVE_MUSCLE -> {
                    requireView().findViewById<ImageView>(R.id.iv_ready_plan)
                        .setImageResource(R.drawable.ic_ready_3_m)
                    requireView().findViewById<TextView>(R.id.tv_ready_plan).text =
                        "Your individual plan is ready"
                }
            }
        }

        //set user purpose caption
        when (UserDataSource().target) {
            // The goal caption has its own when on the stored target, so it is set even when the
            // gender matched neither branch above; an unknown target leaves the layout's text.
            TYPE_TARGET_FORM -> requireView().findViewById<TextView>(R.id.tv_plan_user_goal).text =
                getString(R.string.onboarding_steps_text_target_form)
            
            TYPE_TARGET_INCREASE_MUSCLE -> requireView().findViewById<TextView>(R.id.tv_plan_user_goal).text =
                getString(R.string.onboarding_steps_text_target_increase_muscle)
            
            TYPE_TARGET_LOSS_WEIGHT -> requireView().findViewById<TextView>(R.id.tv_plan_user_goal).text =
                getString(R.string.onboarding_steps_text_target_loss_weight)
            
            TYPE_TARGET_SAVE_MUSCLE -> requireView().findViewById<TextView>(R.id.tv_plan_user_goal).text =
                getString(R.string.onboarding_steps_text_target_save_muscle)
        }
    }

    /**
     * Discards the listener it is given, so calling this has no effect and btn_next_step keeps the
     * click handler set in onViewCreated.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
    }
}
