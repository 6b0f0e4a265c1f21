/*
 * Shows the onboarding weight step, where the user picks a weight in kilograms or pounds and it is
 * stored through WeightViewModel. On each resume initWeight posts the stored unit; the userMetric
 * observer then recolours the unit cards, sets the picker range and value, and writes the caption.
 * Tapping a unit card sets the local userMetric field and posts the same unit, so the observer
 * rebuilds the picker. Each picker change writes tv_best_weight, saves the weight in kilograms and
 * enables the next button.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.shawnlin.numberpicker.NumberPicker
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.data.local.UserDataSource.Companion.UNIT_METRIC
import io.workout.fitnessapp.onboarding.data.local.UserDataSource.Companion.UNIT_US
import io.workout.fitnessapp.utils.toKg
import io.workout.fitnessapp.utils.toLbs
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class WeightFragment: BaseStepFragment() {
    /**
     * Mirrors the chosen unit so textMetric and the picker listener can choose a caption and
     * conversion without reading LiveData; both the card clicks and the userMetric observer write
     * it.
     */
    private var userMetric = UNIT_METRIC

    lateinit var viewModel : WeightViewModel

    override fun setNextButtonListener(listener: View.OnClickListener?) {
        view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws when the fragment has no activity, since the view model needs the Application.
        val application = activity?.application ?: throw NullPointerException()
        // Calling create on the factory directly builds a new WeightViewModel on each onCreateView
        // rather than one kept in a ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(WeightViewModel::class.java)
        return inflater.inflate(R.layout.fragment_pick_user_weight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val descText = view.findViewById<TextView>(R.id.tv_intro_step_desc)
        descText.text = getString(R.string.onboarding_step_description_weight_real)

        val nextBtn = view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)
        // Stays disabled until the picker reports a change, so the step cannot advance before a
        // weight is picked.
        nextBtn.disable = true

        viewModel.bestWeight.observe(viewLifecycleOwner, {

        })

        viewModel.realWeight.observe(viewLifecycleOwner, {
            // Shows the picker's current value, not the posted weight, with the caption for the
            // current unit.
            view?.findViewById<TextView>(R.id.tv_real_weight)?.text = getString(textMetric(), view.findViewById<NumberPicker>(R.id.weight_picker).value)
        })

        view.findViewById<CardView>(R.id.btn_kg).setOnClickListener {
            // postValue delivers later, so the field is also set directly and textMetric sees the
            // new unit before the observer runs.
            viewModel.setUserMetric(UNIT_METRIC)
            userMetric = UNIT_METRIC
        }

        view.findViewById<CardView>(R.id.btn_lbs).setOnClickListener {
            viewModel.setUserMetric(UNIT_US)
            userMetric = UNIT_US
        }

        viewModel.userMetric.observe(viewLifecycleOwner, {
            userMetric = it
            if(it == UNIT_US) {
                view.findViewById<CardView>(R.id.btn_lbs).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_kg).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_lbs).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_kg).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
            } else {
                view.findViewById<CardView>(R.id.btn_kg).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_lbs).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_lbs).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_kg).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            }

            // In pounds the bounds 40 and 200 and the stored weight go through toLbs; in kilograms
            // they are used unchanged, so the stored weight is treated as kilograms in both
            // branches.
            if(userMetric == UNIT_US) {
                view.findViewById<NumberPicker>(R.id.weight_picker).minValue = 40.toLbs
                view.findViewById<NumberPicker>(R.id.weight_picker).maxValue = 200.toLbs
                view.findViewById<NumberPicker>(R.id.weight_picker).value = UserDataSource().weight.toLbs
            } else {
                view.findViewById<NumberPicker>(R.id.weight_picker).minValue = 40
                view.findViewById<NumberPicker>(R.id.weight_picker).maxValue = 200
                view.findViewById<NumberPicker>(R.id.weight_picker).value = UserDataSource().weight
            }

            view?.findViewById<TextView>(R.id.tv_real_weight)?.text = getString(textMetric(), view.findViewById<NumberPicker>(R.id.weight_picker).value)
        })

        view.findViewById<NumberPicker>(R.id.weight_picker).setOnValueChangedListener { picker, oldVal, newVal ->
            // newVal = weight value (number !)
            // Set weight to tv_best_weight
            view?.findViewById<TextView>(R.id.tv_best_weight)?.text = getString(textMetric(), newVal)

            // The view model takes kilograms, so a pound value goes through toKg first; a kilogram
            // value such as 70 is saved as 70.
            if(userMetric == UNIT_US) {
                viewModel.saveRealWeight(newVal.toKg)
            } else {
                viewModel.saveRealWeight(newVal)
            }

            nextBtn.disable = false
        }

        globalEventTracker("onboarding_screen_weight", null)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and re-posts the stored weights and unit, so the picker is rebuilt
        // from UserDataSource.
        viewModel.initWeight()
    }

    private fun textMetric() = if (userMetric == UNIT_US) R.string.onboarding_steps_caption_weight_metric_us else R.string.onboarding_steps_caption_weight_metric_unit
}
