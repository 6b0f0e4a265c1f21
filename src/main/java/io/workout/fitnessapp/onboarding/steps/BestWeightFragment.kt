/*
 * Onboarding step where the user picks a target weight on a number picker, in kg or lbs. The
 * fragment keeps the next button disabled until the picker changes, then saves the picked value
 * through BestWeightViewModel, always in kg. On resume, initWeight posts the stored weight and
 * unit. The unit observer then recolours the kg/lbs cards, resets the picker bounds and value in
 * the chosen unit, and refreshes the caption. The userMetric field mirrors the latest chosen unit
 * so textMetric and the picker listener can read it synchronously.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.shawnlin.numberpicker.NumberPicker

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.toKg
import io.workout.fitnessapp.utils.toLbs
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class BestWeightFragment : BaseStepFragment() {
    /**
     * Built in onCreateView, so any use before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: BestWeightViewModel


    /**
     * Starts as metric until the unit observer or a card click replaces it, and decides both the
     * caption string and whether picker values are converted to kg before saving.
     */
    private var userMetric = UserDataSource.UNIT_METRIC

    override fun setNextButtonListener(action: View.OnClickListener?) {
        view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws NullPointerException when the fragment has no host activity, because the factory
        // needs the Application.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
            activity?.application ?: throw NullPointerException()
        )
            .create(BestWeightViewModel::class.java)

        return inflater.inflate(
            R.layout.fragment_pick_user_best_weight, container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_intro_step_desc).text =
            getString(R.string.onboarding_step_description_weight)

        //block next btn
        view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = true

        //when saved
        viewModel.bestWeight.observe(viewLifecycleOwner, Observer {
            // This shows the picker's current value rather than the posted weight, so the label
            // follows whatever unit the picker is in.
            view?.findViewById<TextView>(R.id.tv_real_weight)
                ?.text = getString(
                    textMetric(),
                    view.findViewById<NumberPicker>(R.id.weight_picker).value
                )
        })

        //listener to pick kg
        view.findViewById<CardView>(R.id.btn_kg)
            .setOnClickListener {
                // The field is also set here so textMetric is right at once, before the posted
                // unit reaches the observer.
                viewModel.setUserMetric(UserDataSource.UNIT_METRIC)
                userMetric = UserDataSource.UNIT_METRIC
            }

        //listener to pick us
        view.findViewById<CardView>(R.id.btn_lbs)
            .setOnClickListener {
                viewModel.setUserMetric(UserDataSource.UNIT_US)
                userMetric = UserDataSource.UNIT_US
            }

        //on change metric update numberpicker value
        viewModel.userMetric.observe(viewLifecycleOwner, Observer {
            // Every card click and every initWeight call lands here, so bounds and value are
            // rebuilt from storage each time the unit is re-selected, and unsaved picker movement
            // is dropped.
            userMetric = it
            if (it == UserDataSource.UNIT_US) {
                //set bg ui
                view.findViewById<CardView>(R.id.btn_lbs)
                    .setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_kg)
                    .setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))

                //set text_ui
                view.findViewById<TextView>(R.id.tv_lbs).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_kg).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
            } else {
                //set bg
                view.findViewById<CardView>(R.id.btn_kg)
                    .setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_lbs)
                    .setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))

                //set text
                view.findViewById<TextView>(R.id.tv_lbs).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_kg).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            }

            // Bounds are 40..200 kg, converted with toLbs for US.
            if (userMetric == UserDataSource.UNIT_US) {
                view.findViewById<NumberPicker>(R.id.weight_picker).minValue =
                    40.toLbs
                view.findViewById<NumberPicker>(R.id.weight_picker).maxValue =
                    200.toLbs
                // Stored target weight is kept in kg, so it is converted to match the lbs bounds;
                // for example with metric and a stored 70, the picker shows 70 within 40..200.
                view.findViewById<NumberPicker>(R.id.weight_picker).value =
                    UserDataSource().target_weight.toLbs
            } else {
                view.findViewById<NumberPicker>(R.id.weight_picker).minValue =
                    40
                view.findViewById<NumberPicker>(R.id.weight_picker).maxValue =
                    200
                view.findViewById<NumberPicker>(R.id.weight_picker).value =
                    UserDataSource().target_weight
            }

            view?.findViewById<TextView>(R.id.tv_real_weight)
                ?.text = getString(
                    textMetric(),
                    view.findViewById<NumberPicker>(R.id.weight_picker).value
                )
        })

        view.findViewById<NumberPicker>(R.id.weight_picker)
            .setOnValueChangedListener { _, _, value ->

                view?.findViewById<TextView>(R.id.tv_best_weight)
                    ?.text = getString(textMetric(), value)
                // The picker holds lbs in US mode, so the value goes back to kg here to keep
                // storage in one unit, which the unit observer relies on when it reads it back.
                if (userMetric == UserDataSource.UNIT_US) {
                    viewModel.saveBestWeight(value.toKg)
                } else {
                    viewModel.saveBestWeight(value)
                }

                //enable next btn
                view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = false
            }

        // Fired on each view creation, so returning to this step logs the screen again.
        globalEventTracker("onboarding_screen_target_weight", null)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated has attached the observers, so the posted weight and unit reach
        // them and set up the picker on every resume.
        viewModel.initWeight()
    }

    private fun textMetric(): Int {
        // Any unit other than UNIT_US, including the default, falls back to the metric caption.
        return if (userMetric != UserDataSource.UNIT_US) R.string.onboarding_steps_caption_weight_metric_unit else R.string.onboarding_steps_caption_weight_metric_us
    }

}
