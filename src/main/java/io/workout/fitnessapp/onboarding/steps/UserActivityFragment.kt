/*
 * Onboarding step where the user picks an activity level from 0 to 4 on a seek bar. The fragment
 * asks UserActivityViewModel to load the stored level, then observes its userActivity LiveData to
 * set the picture and caption and to enable or disable the next button. Each seek bar change,
 * whether dragged or caused by a horizontal swipe on the root layout, goes to saveUserActivity,
 * which stores it and posts it back to the same observer. The next button's click listener is
 * attached from outside through setNextButtonListener.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class UserActivityFragment : BaseStepFragment() {
    lateinit var viewModel: UserActivityViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val application = activity?.application!!
        // Calling create on the factory directly builds a new UserActivityViewModel on every
        // inflation instead of taking one from a ViewModelStore, so the chosen level survives
        // recreation only through what initActivity reads back from storage.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(UserActivityViewModel::class.java)
        return inflater.inflate(R.layout.fragment_pick_user_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        globalEventTracker("onboarding_screen_user_activity", null)
        val textDesc = view.findViewById<TextView>(R.id.tv_intro_step_desc)
        textDesc.text = getText(R.string.onboarding_step_description_activity)
        // initActivity uses postValue, so the first value reaches the observer later on the main
        // thread, after this method has returned.
        viewModel.initActivity()
        viewModel.userActivity.observe(viewLifecycleOwner, Observer {
            // -1 means no activity level has been picked yet
            view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = it == -1
            // Levels 0 and -1 leave the seek bar as it is. Setting progress here fires
            // onProgressChanged, which saves and posts the same value again; this repeat stops
            // because SeekBar does not report a change when progress is set to its current value.
            if (it > 0) {
                view.findViewById<SeekBar>(R.id.seekBar2).progress = it
            }
            when (it) {
                0 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_user_min_activity)
                    requireView().findViewById<TextView>(R.id.textView12).text = getText(R.string.onboarding_steps_text_min_exercises)
                }
                1 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_user_light_activity)
                    requireView().findViewById<TextView>(R.id.textView12).setText(getString(R.string.onboarding_steps_text_light_exercises))
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_small_activity)
                    requireView().findViewById<TextView>(R.id.textView12).setText(getString(R.string.onboarding_steps_text_mid_exercises))
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_user_middle_activity)
                    requireView().findViewById<TextView>(R.id.textView12).setText(getString(R.string.onboarding_steps_text_intense_exercises))
                }
                4 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_user_hard_activity)
                    requireView().findViewById<TextView>(R.id.textView12).setText(getString(R.string.onboarding_steps_text_hard_exercises))
                }
                -1 -> {
                    requireView().findViewById<ImageView>(R.id.imageView3).setImageResource(R.drawable.ic_user_min_activity)
                    requireView().findViewById<TextView>(R.id.textView12).text = getText(R.string.onboarding_steps_text_min_exercises)
                }
            }
        })
        view.findViewById<SeekBar>(R.id.seekBar2).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            // This runs for code-driven changes too, since fromUser is not checked, so swipes and
            // the observer's own progress updates are saved as well.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.saveUserActivity(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        view.findViewById<ConstraintLayout>(R.id.root_user_activity).setOnTouchListener(object :
                OnSwipeTouchListener(requireContext()) {
            // Lowers the level by one and stops at 0. Example: with progress 3, a right swipe sets
            // 2, and the resulting onProgressChanged saves level 2.
            override fun onSwipeRight() {
                if (view.findViewById<SeekBar>(R.id.seekBar2).progress != 0) {
                    view.findViewById<SeekBar>(R.id.seekBar2).progress =
                            view.findViewById<SeekBar>(R.id.seekBar2).progress - 1
                }
            }

            // Raises the level by one and stops at the seek bar's max.
            override fun onSwipeLeft() {
                if (view.findViewById<SeekBar>(R.id.seekBar2).max != view.findViewById<SeekBar>(R.id.seekBar2).progress) {
                    view.findViewById<SeekBar>(R.id.seekBar2).progress =
                            view.findViewById<SeekBar>(R.id.seekBar2).progress + 1
                }
            }
        })
    }

    override fun setNextButtonListener(listener: View.OnClickListener?) {
        // view is null before onCreateView and after the view is destroyed, so a call at those
        // times attaches nothing.
        view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(listener)
    }
}
