/*
 * Runs the onboarding step where the user picks muscle groups on four cards shown over a body
 * picture. A tap on a card calls MuscleGroupViewModel.saveMuscle, which toggles that group and
 * posts the whole stored list through userMuscle. The observer here then redraws every card and
 * overlay from that list, not from the tapped card alone. The view model is created in
 * onCreateView, so it exists before onViewCreated registers the observer and calls
 * initMuscleGroup. The next button's click handler comes in from outside through
 * setNextButtonListener.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_BREAST
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_HANDS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_LEGS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_PRESS
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class MuscleGroupFragment : BaseStepFragment() {

    /**
     * Set in onCreateView and first read in onViewCreated, so it is initialised before any use.
     */
    lateinit var viewModel: MuscleGroupViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Builds the view model with the application-level factory; the !! throws if the fragment
        // has no activity at this point.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
            .create(MuscleGroupViewModel::class.java)

        return inflater.inflate(R.layout.fragment_pick_user_muscle_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reports the screen name to the event tracker, with null as the second argument.
        globalEventTracker("onboarding_screen_muscle_group", null)

        val tvHeaderDescription = view.findViewById<TextView>(R.id.tv_intro_step_desc)
        tvHeaderDescription.text = getText(R.string.onboarding_step_description_muscle)

        // The female gender gets the default preview image. Any other value gets the male preview
        // and male overlay images for all four groups.
        if (UserDataSource().gender == TYPE_GENDER_FEMALE) {
            requireView().findViewById<ImageView>(R.id.iv_muscle_group_preview)
                .setImageResource(R.drawable.ic_mucle_group_clear)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_muscle_group_preview)
                .setImageResource(R.drawable.ic_muscle_group_clear_male)

            view.findViewById<ImageView>(R.id.iv_muscle_group_arms)
                .setImageResource(R.drawable.ic_muscle_group_male_arms)
            view.findViewById<ImageView>(R.id.iv_muscle_group_breast)
                ?.setImageResource(R.drawable.ic_muscle_group_male_chest)
            view.findViewById<ImageView>(R.id.iv_muscle_group_press)
                ?.setImageResource(R.drawable.ic_muscle_group_male_belly)
            view.findViewById<ImageView>(R.id.iv_muscle_group_legs)
                ?.setImageResource(R.drawable.ic_muscle_group_male_legs)
        }

        // Each emission carries the full selection, so every card is reset first and only the
        // listed groups are restyled. For example, if the list goes from [breast, legs] to [legs],
        // the reset clears the breast card, and the loop re-highlights only the legs card and the
        // legs overlay.
        viewModel.userMuscle.observe(viewLifecycleOwner, Observer { selectedObjects ->
            deselectAllGroups()

            val buttonNext = view.findViewById<View>(R.id.btn_next_step)
            // Sets the imported disable property to true only when the list is empty, so at least
            // one group must be chosen to change it to false.
            buttonNext.disable = selectedObjects.size == 0

            for (muscleGroup in selectedObjects) {
                // Values that match none of the four group constants fall through without any
                // change.
                when (muscleGroup) {
                    TYPE_GROUP_MUSCLE_BREAST -> {
                        changeStyleButton(R.id.btn_muscle_breast, R.id.tv_muscle_breast, true)
                        view.findViewById<ImageView>(R.id.iv_muscle_group_breast)
                            ?.setVisibility(View.VISIBLE)
                    }
                    TYPE_GROUP_MUSCLE_HANDS -> {
                        changeStyleButton(R.id.btn_muscle_hands, R.id.tv_muscle_hands, true)
                        view.findViewById<ImageView>(R.id.iv_muscle_group_arms)
                            ?.setVisibility(View.VISIBLE)
                    }
                    TYPE_GROUP_MUSCLE_LEGS -> {
                        changeStyleButton(R.id.btn_muscle_legs, R.id.tv_muscle_legs, true)
                        view.findViewById<ImageView>(R.id.iv_muscle_group_legs)
                            ?.setVisibility(View.VISIBLE)
                    }
                    TYPE_GROUP_MUSCLE_PRESS -> {
                        changeStyleButton(R.id.btn_muscle_press, R.id.tv_muscle_press, true)
                        view.findViewById<ImageView>(R.id.iv_muscle_group_press)
                            ?.setVisibility(View.VISIBLE)
                    }
                }
            }
        })

        // Posts the stored list once so cards saved earlier show as selected on entry; the
        // observer above is already registered to receive it.
        viewModel.initMuscleGroup()

        // The four card listeners only send the group constant; styling happens later, when the
        // observer receives the updated list.
        view.findViewById<CardView>(R.id.btn_muscle_breast).setOnClickListener {
            viewModel.saveMuscle(TYPE_GROUP_MUSCLE_BREAST)
        }
        view.findViewById<CardView>(R.id.btn_muscle_hands).setOnClickListener {
            viewModel.saveMuscle(TYPE_GROUP_MUSCLE_HANDS)
        }
        view.findViewById<CardView>(R.id.btn_muscle_legs).setOnClickListener {
            viewModel.saveMuscle(TYPE_GROUP_MUSCLE_LEGS)
        }
        view.findViewById<CardView>(R.id.btn_muscle_press).setOnClickListener {
            viewModel.saveMuscle(TYPE_GROUP_MUSCLE_PRESS)
        }
    }

    /**
     * Puts all four cards in the unselected style and hides every overlay image; it returns
     * quietly if the view is gone, because each lookup is null-safe.
     */
    private fun deselectAllGroups() {
        changeStyleButton(R.id.btn_muscle_breast, R.id.tv_muscle_breast, false)
        changeStyleButton(R.id.btn_muscle_hands, R.id.tv_muscle_hands, false)
        changeStyleButton(R.id.btn_muscle_legs, R.id.tv_muscle_legs, false)
        changeStyleButton(R.id.btn_muscle_press, R.id.tv_muscle_press, false)

        view?.findViewById<ImageView>(R.id.iv_muscle_group_arms)?.setVisibility(View.GONE)
        view?.findViewById<ImageView>(R.id.iv_muscle_group_breast)?.setVisibility(View.GONE)
        view?.findViewById<ImageView>(R.id.iv_muscle_group_press)?.setVisibility(View.GONE)
        view?.findViewById<ImageView>(R.id.iv_muscle_group_legs)?.setVisibility(View.GONE)
    }

    /**
     * A selected card gets a purple background with white text, and an unselected card gets a
     * white background with black text. Ids that are not found are skipped.
     */
    private fun changeStyleButton(layoutId: Int, textId: Int, isSelected: Boolean) {
        val cardLayout = view?.findViewById<CardView>(layoutId)
        val textView = view?.findViewById<TextView>(textId)

        if (isSelected) {
            cardLayout?.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPurple
                )
            )
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        } else {
            cardLayout?.setCardBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorWhite
                )
            )
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
        }
    }

    /**
     * Attaches the given listener to the next button, and a null listener clears it. If the view
     * does not exist yet, the call has no effect.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
        view?.findViewById<View>(R.id.btn_next_step)
            ?.setOnClickListener(listener)
    }

}
