/*
 * Runs the onboarding step where the user picks a height and switches between metric and US units.
 * The fragment builds a HeightViewModel and observes its height and userMetric LiveData to redraw
 * the unit toggle, picker bounds and caption. Picker moves and toggle taps go back into the view
 * model. Height travels through the view model and UserDataSource in metric units, and only
 * displayed values pass through toInch. The unit is read from UserDataSource in onStart and
 * written back in onPause.
 */
package io.workout.fitnessapp.onboarding.steps

import android.app.Application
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
import io.workout.fitnessapp.utils.toCm
import io.workout.fitnessapp.utils.toInch
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class HeightFragment:BaseStepFragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    lateinit var viewModel: HeightViewModel

    /**
     * The picker listener and the height caption read this copy, so it must be updated before
     * setUserMetric is called.
     */
    private var metricUnit = UserDataSource.UNIT_METRIC

    /**
     * Picks the caption format for the current unit; callers must pass a height already converted
     * to match it.
     */
    fun getStringMetric():Int{
        return if(metricUnit == UserDataSource.UNIT_US){
            R.string.onboarding_steps_caption_height_metric_us
        }else{
            R.string.onboarding_steps_caption_height_metric_unit
        }
    }

    /**
     * Looks the button up in the inflated view, so before onCreateView returns, or after the view
     * is gone, no listener is set.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
        view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The !! throws if the fragment is not attached to an activity. Calling create on the
        // factory directly gives each new view a fresh view model that no ViewModelStore keeps.
        val application: Application = this.activity!!.application
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(HeightViewModel::class.java)
        return inflater.inflate(R.layout.fragment_pick_user_height, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated, so this stored unit replaces the one posted by initHeight; the
        // !! throws if no unit is stored.
        metricUnit = UserDataSource().userMetric!!
        viewModel.setUserMetric(metricUnit)
    }

    override fun onPause() {
        super.onPause()
        // Writing the unit back lets the step reopen with the last chosen toggle.
        UserDataSource().userMetric = metricUnit
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Height arrives in metric units; in US mode only the caption is converted, e.g. a stored
        // 170 is shown as 170.toInch.
        viewModel.height.observe(viewLifecycleOwner, Observer {
            if(metricUnit == UserDataSource.UNIT_US){
                view.findViewById<TextView>(R.id.tv_current_height).text = getString(getStringMetric(),it.toInch)
            }else{
                view.findViewById<TextView>(R.id.tv_current_height).text = getString(getStringMetric(),it)
            }
        })
        // The next button is cleared only by the picker listener, so the user must move the picker
        // once even if a height is already stored.
        view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = true
        // The picker range is 120 to 230 in metric and those bounds through toInch in US mode;
        // value and caption come from UserDataSource, not from the height LiveData.
        viewModel.userMetric.observe(viewLifecycleOwner, Observer {
            if(it == UserDataSource.UNIT_US){
                view.findViewById<CardView>(R.id.btn_inches).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_cm).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_cm).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_inches).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                view.findViewById<NumberPicker>(R.id.height_picker).maxValue = 230.toInch
                view.findViewById<NumberPicker>(R.id.height_picker).minValue = 120.toInch
                view.findViewById<NumberPicker>(R.id.height_picker).value = UserDataSource().height.toInch
                view.findViewById<TextView>(R.id.tv_current_height).text = getString(getStringMetric(),UserDataSource().height.toInch)

            }else if(it == UserDataSource.UNIT_METRIC){
                view.findViewById<CardView>(R.id.btn_cm).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorPurple))
                view.findViewById<CardView>(R.id.btn_inches).setCardBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                view.findViewById<TextView>(R.id.tv_inches).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorBlack))
                view.findViewById<TextView>(R.id.tv_cm).setTextColor(ContextCompat.getColor(requireContext(),R.color.colorWhite))
                view.findViewById<NumberPicker>(R.id.height_picker).maxValue = 230
                view.findViewById<NumberPicker>(R.id.height_picker).minValue = 120
                view.findViewById<NumberPicker>(R.id.height_picker).value = UserDataSource().height
                view.findViewById<TextView>(R.id.tv_current_height).text = getString(getStringMetric(),UserDataSource().height)
            }
        })
        // postValue dispatches later on the main thread, so the observers above get these values
        // only once the view is started.
        viewModel.initHeight()
        view.findViewById<TextView>(R.id.tv_intro_step_desc).text = getText(R.string.onboarding_step_description_height)
        view.findViewById<NumberPicker>(R.id.height_picker).setOnValueChangedListener(object:NumberPicker.OnValueChangeListener{
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                // US picker values go back through toCm, so the stored height stays metric.
                if(metricUnit == UserDataSource.UNIT_US){
                    viewModel.saveUserHeight(newVal.toCm)
                }else{
                    viewModel.saveUserHeight(newVal)
                }
                view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step).disable = false
            }
        })
        view.findViewById<CardView>(R.id.btn_cm).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                metricUnit = UserDataSource.UNIT_METRIC
                viewModel.setUserMetric(metricUnit)
            }
        })
        view.findViewById<CardView>(R.id.btn_inches).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                metricUnit = UserDataSource.UNIT_US
                viewModel.setUserMetric(metricUnit)
            }
        })
        // Fires each time a view is created for this step.
        globalEventTracker("onboarding_screen_height", null)
    }

}
