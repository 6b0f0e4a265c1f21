/*
 * Onboarding step where the user picks one of four training goals, stored through TargetViewModel.
 * The ViewModel's target LiveData drives the screen: each value enables or disables the next
 * button, resets all four icons to inactive and highlights the matching one. initTarget loads the
 * stored goal, and icon clicks only call saveTarget, so every visual change arrives through the
 * observer.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.TYPE_TARGET_FORM
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.TYPE_TARGET_SAVE_MUSCLE
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class TargetFragment : BaseStepFragment() {
    lateinit var viewModel: TargetViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // factory.create builds a fresh instance on each onCreateView instead of going through a
        // ViewModelStore, so nothing is retained across recreation; the stored goal is reloaded by
        // initTarget.
        viewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
                .create(TargetViewModel::class.java)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pick_user_target, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        globalEventTracker("onboarding_screen_target", null)
        val desc = view.findViewById<TextView>(R.id.tv_intro_step_desc)
        desc.text = getText(R.string.onboarding_step_description_target)

        // Bound to viewLifecycleOwner so it stops with the view; an empty target disables next,
        // and a value matching none of the four constants leaves every icon inactive.
        viewModel.target.observe(viewLifecycleOwner, Observer {
            view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = it.isEmpty()
            // Resetting first keeps exactly one icon active, e.g. moving from loss weight to form
            // clears the loss weight icon.
            deselectAllTargets()

            if (it == TYPE_TARGET_FORM) {
                requireView().findViewById<ImageView>(R.id.btn_target_form).setImageResource(R.drawable.ic_user_save_form_active)
            } else if (it == TYPE_TARGET_INCREASE_MUSCLE) {
                requireView().findViewById<ImageView>(R.id.btn_target_musle).setImageResource(R.drawable.ic_user_increase_muscle_active)
            } else if (it == TYPE_TARGET_LOSS_WEIGHT) {
                requireView().findViewById<ImageView>(R.id.btn_target_loss_weight).setImageResource(R.drawable.ic_loss_weight_active)
            } else if (it == TYPE_TARGET_SAVE_MUSCLE) {
                requireView().findViewById<ImageView>(R.id.btn_target_save_muscle).setImageResource(R.drawable.ic_save_muscle_active)
            }
        })

        // Called after the observer is registered; postValue delivers the stored goal on the main
        // thread afterwards.
        viewModel.initTarget()
        view.findViewById<ImageView>(R.id.btn_target_form).setOnClickListener {
            viewModel.saveTarget(TYPE_TARGET_FORM)
        }
        view.findViewById<ImageView>(R.id.btn_target_loss_weight).setOnClickListener {
            viewModel.saveTarget(TYPE_TARGET_LOSS_WEIGHT)
        }
        view.findViewById<ImageView>(R.id.btn_target_musle).setOnClickListener {
            viewModel.saveTarget(TYPE_TARGET_INCREASE_MUSCLE)
        }
        view.findViewById<ImageView>(R.id.btn_target_save_muscle).setOnClickListener {
            viewModel.saveTarget(TYPE_TARGET_SAVE_MUSCLE)
        }
    }

    /**
     * Uses view?, so a call before the view exists or after it is destroyed sets nothing.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
        view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(listener)
    }

    private fun deselectAllTargets() {
        requireView().findViewById<ImageView>(R.id.btn_target_form).setImageResource(R.drawable.ic_user_save_form)
        requireView().findViewById<ImageView>(R.id.btn_target_loss_weight).setImageResource(R.drawable.ic_loss_weight)
        requireView().findViewById<ImageView>(R.id.btn_target_musle).setImageResource(R.drawable.ic_user_increase_muscle)
        requireView().findViewById<ImageView>(R.id.btn_target_save_muscle).setImageResource(R.drawable.ic_save_muscle)
    }
}
