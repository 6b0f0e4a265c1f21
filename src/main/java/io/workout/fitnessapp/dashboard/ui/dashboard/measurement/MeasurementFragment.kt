/*
 * Collects four body measurements (hip, waist, chest and weight) from ruler pickers and stores
 * them together as one BodyMetrics row. onViewCreated sets up each picker through its init method,
 * which wires a collapsible card, a range that depends on the unit system, and a listener. Every
 * listener writes its value into a field and calls checkMetricsZeroes, which keeps the save button
 * disabled until all four fields are positive. Save inserts the record through the database DAO on
 * the IO scheduler, then on the main thread shows a toast and navigates home, whether the insert
 * succeeded or failed.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.measurement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.dashboard.model.local.data.BodyMetrics
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.disable
import io.workout.fitnessapp.utils.toInch
import io.workout.fitnessapp.utils.toLbs
import io.workout.fitnessapp.utils.view.rulerpicker.RulerValuePicker
import io.workout.fitnessapp.utils.view.rulerpicker.RulerValuePickerListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Class that process body measures of the user, and provides them to database for future storing.
 */
class MeasurementFragment : Fragment() {
    /**
     * Picked values in the current unit system. Each stays 0 until its picker reports a change,
     * and nothing writes them to savedInstanceState, so a recreated fragment starts again at zero.
     */
    private var hip = 0
    private var waist = 0
    private var chest = 0
    private var weight = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard_user_measure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The init methods read the fragment's view, so they must run here, after onCreateView has
        // returned it. Called earlier, the !! on a picker's minValue would throw.
        initHipPicker()
        initWaistPicker()
        initBreastPicker()
        initWeightPicker()

        val currentDateView: TextView = view.findViewById(R.id.tv_current_date)
        // The pattern d MMMM yyyy gives an unpadded day and the full month name in the device
        // locale.
        currentDateView.text = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())

        // The button starts disabled because all four fields are still 0, and only
        // checkMetricsZeroes enables it again.
        view.findViewById<CardView>(R.id.btn_save_measure)?.disable = true
        val doneButton: CardView = view.findViewById(R.id.btn_save_measure)
        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val calendar = Calendar.getInstance()
                val time = calendar.time
                // Both date arguments get the same dd-MM-yyyy string for the moment of the click.
                // The measures follow in the order waist, hip, chest, weight, which must match the
                // BodyMetrics constructor.
                val bodyMetrics = BodyMetrics(
                    SimpleDateFormat("dd-MM-yyyy").format(time),
                    SimpleDateFormat("dd-MM-yyyy").format(time),
                    waist, hip, chest, weight, )
                // The insert runs on the IO thread pool, and its callbacks run on the main thread,
                // where the toast and navigation have to happen.
                EverydayCareDatabase.getInstance(WorkoutApp.applicationContext()).bodyMetricsDao()
                    .insert(bodyMetrics)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action {
                        // A user who has already left the screen keeps the stored measurement,
                        // and the fragment, no longer shown, shows and navigates nothing.
                        override fun run() {
                            if (!isVisible) return
                            Toast.makeText(requireContext(),
                                getString(R.string.dashboard_metrics_saved),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
                        }

                    }, object : Consumer<Throwable> {
                        // As on success, a failed insert also returns the user to home, here after
                        // the error toast.
                        override fun accept(t: Throwable) {
                            if (!isVisible) return
                            Toast.makeText(requireContext(),
                                getString(R.string.dashboard_metrics_cant_save),
                                Toast.LENGTH_SHORT
                            ).show()
                            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
                        }

                    })
            }

        })

        // Back navigates home without saving, so the picked values are dropped. Like the save
        // callbacks, it assumes the host activity is a DashboardActivity and would throw
        // ClassCastException otherwise.
        view.findViewById<ImageView>(R.id.btn_measure_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as DashboardActivity).navigateTo(R.id.navigation_home)
            }

        })
    }


    /**
     * Initialize card-view and picker for getting hip measurement
     */
    fun initHipPicker() {
        view?.findViewById<CardView>(R.id.card_hip)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    // A click on the card toggles its section. VISIBLE becomes GONE with the
                    // closed arrow, and anything else (INVISIBLE or GONE) becomes VISIBLE with the
                    // open arrow. The !! throws if the layout is missing.
                    if (view?.findViewById<LinearLayout>(R.id.expandable_layout)?.visibility!! == View.VISIBLE) {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout)?.visibility = View.GONE
                        view?.findViewById<ImageView>(R.id.btn_open_card)?.setImageResource(R.drawable.ic_arrow_close)

                    } else {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.btn_open_card)
                            ?.setImageResource(R.drawable.ic_arrow_open)
                    }
                }
            })

        // In US units the 40 and 200 bounds are converted with toInch; otherwise they are used as
        // they are.
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)?.setMinMaxValue(40.toInch, 200.toInch)
        } else {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)?.setMinMaxValue(40, 200)
        }

        // The label starts at the picker's minimum, but hip stays 0 until the listener fires. The
        // save button therefore stays disabled even while a value is shown.
        view?.findViewById<TextView>(R.id.tv_hip_value)?.text = textMetric(
            view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)
                ?.minValue!!
        )

        view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)
            ?.setValuePickerListener(object : RulerValuePickerListener {
                // Left empty, so only intermediate changes update the field, label and done icon.
                override fun onValueChange(selectedValue: Int) {
                }

                // Fires as the ruler moves, so hip tracks the value under the indicator and the
                // save button's state is worked out again on each step.
                override fun onIntermediateValueChange(selectedValue: Int) {
                    view?.findViewById<TextView>(R.id.tv_hip_value)?.text = textMetric(selectedValue)
                    hip = selectedValue
                    checkMetricsZeroes()
                    // Once set, the done icon is never reset by this code.
                    view?.findViewById<ImageView>(R.id.iv_hip_done)?.setImageResource(R.drawable.ic_dashboard_done)
                }

            })
    }


    /**
     * Initialize card-view and picker for getting waist measurement
     */
    fun initWaistPicker() {
        view?.findViewById<CardView>(R.id.card_waist)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    if (view?.findViewById<LinearLayout>(R.id.expandable_layout_waist)?.visibility!! == View.VISIBLE) {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout_waist)?.visibility = View.GONE
                        view?.findViewById<ImageView>(R.id.btn_open_card_waist)
                            ?.setImageResource(R.drawable.ic_arrow_close)

                    } else {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout_waist)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.btn_open_card_waist)
                            ?.setImageResource(R.drawable.ic_arrow_open)
                    }
                }
            })
        // Same range rule as the hip picker. The unit is read again from a new UserDataSource on
        // each call.
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_waist)?.setMinMaxValue(40.toInch, 200.toInch)
        } else {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_waist)?.setMinMaxValue(40, 200)
        }

        view?.findViewById<TextView>(R.id.tv_waist_value)?.text = textMetric(
            view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)
                ?.minValue!!
        )

        view?.findViewById<RulerValuePicker>(R.id.value_picker_waist)
            ?.setValuePickerListener(object : RulerValuePickerListener {
                override fun onValueChange(selectedValue: Int) {
                }

                // Same flow as the hip listener, writing into waist instead.
                override fun onIntermediateValueChange(selectedValue: Int) {
                    view?.findViewById<TextView>(R.id.tv_waist_value)?.text = textMetric(selectedValue)
                    waist = selectedValue
                    checkMetricsZeroes()
                    view?.findViewById<ImageView>(R.id.iv_measure_waist_done)?.setImageResource(R.drawable.ic_dashboard_done)
                }

            })
    }

    /**
     * Initialize card-view and picker for getting breast measurement
     */
    fun initBreastPicker() {
        view?.findViewById<CardView>(R.id.card_breast)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    if (view?.findViewById<LinearLayout>(R.id.expandable_layout_breast)?.visibility!! == View.VISIBLE) {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout_breast)?.visibility = View.GONE
                        view?.findViewById<ImageView>(R.id.btn_open_card_breast)
                            ?.setImageResource(R.drawable.ic_arrow_close)

                    } else {
                        view?.findViewById<LinearLayout>(R.id.expandable_layout_breast)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.btn_open_card_breast)
                            ?.setImageResource(R.drawable.ic_arrow_open)
                    }
                }
            })
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_breast)?.setMinMaxValue(40.toInch, 200.toInch)
        } else {
            view?.findViewById<RulerValuePicker>(R.id.value_picker_breast)?.setMinMaxValue(40, 200)
        }

        view?.findViewById<TextView>(R.id.tv_breast_value)?.text = textMetric(
            view?.findViewById<RulerValuePicker>(R.id.value_picker_hip)
                ?.minValue!!
        )

        view?.findViewById<RulerValuePicker>(R.id.value_picker_breast)
            ?.setValuePickerListener(object : RulerValuePickerListener {
                override fun onValueChange(selectedValue: Int) {
                }

                // Writes into chest, which checkMetricsZeroes checks together with the other three
                // fields.
                override fun onIntermediateValueChange(selectedValue: Int) {
                    view?.findViewById<TextView>(R.id.tv_breast_value)?.text = textMetric(selectedValue)
                    chest = selectedValue
                    checkMetricsZeroes()
                    view?.findViewById<ImageView>(R.id.iv_measure_breast_done)?.setImageResource(R.drawable.ic_dashboard_done)
                }

            })
    }


    /**
     * Initialize card-view and picker for getting weight measurement
     */
    fun initWeightPicker() {
        // run makes the view the receiver, so bare findViewById calls search this fragment's view.
        // The whole block is skipped if the view is null.
        view?.run {
            findViewById<CardView>(R.id.card_current_weight)?.setOnClickListener {
                if (findViewById<LinearLayout>(R.id.expandable_layout_current_weight)?.visibility!! == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.expandable_layout_current_weight)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.btn_open_card_current_weight)?.setImageResource(R.drawable.ic_arrow_close)
                } else {
                    findViewById<LinearLayout>(R.id.expandable_layout_current_weight)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.btn_open_card_current_weight)?.setImageResource(R.drawable.ic_arrow_open)
                }
            }
            if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                // In US units the weight bounds go through toLbs instead of toInch.
                view?.findViewById<RulerValuePicker>(R.id.value_picker_current_weight)?.setMinMaxValue(40.toLbs, 200.toLbs)
            } else {
                view?.findViewById<RulerValuePicker>(R.id.value_picker_current_weight)?.setMinMaxValue(40, 200)
            }
            // The weight label uses textMetricWeight, so it shows the weight captions rather than
            // the length ones.
            findViewById<TextView>(R.id.tv_current_weight_value)?.text =
                textMetricWeight(findViewById<RulerValuePicker>(R.id.value_picker_current_weight)?.minValue!!)
            findViewById<RulerValuePicker>(R.id.value_picker_current_weight)?.setValuePickerListener(object : RulerValuePickerListener {
                override fun onValueChange(selectedValue: Int) {
                }

                // Same flow as the other listeners, writing into weight and showing the value
                // through the weight captions.
                override fun onIntermediateValueChange(selectedValue: Int) {
                    view?.findViewById<TextView>(R.id.tv_current_weight_value)?.text = textMetricWeight(selectedValue)
                    weight = selectedValue
                    checkMetricsZeroes()
                    findViewById<ImageView>(R.id.iv_measure_current_weight_done)?.setImageResource(R.drawable.ic_dashboard_done)
                }

            })
        }
    }


    /**
     * Save is enabled only when every field is above zero. For example, hip 90, waist 80, chest
     * 100 and weight 0 keep it disabled, because weight <= 0.
     */
    private fun checkMetricsZeroes() {
        view?.findViewById<CardView>(R.id.btn_save_measure)
            ?.disable = hip <= 0 || waist <= 0 || chest <= 0 || weight <= 0
    }

    /**
     * Formats a length with the height caption strings, picking the US or metric one by the
     * current unit system. The value is passed unchanged as the format argument.
     */
    private fun textMetric(pickedValue: Int): String {
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            return getString(R.string.onboarding_steps_caption_height_metric_us, pickedValue)
        } else {
            return getString(R.string.onboarding_steps_caption_height_metric_unit, pickedValue)

        }
    }

    /**
     * Works like textMetric, but uses the weight caption strings for both unit systems.
     */
    private fun textMetricWeight(pickedValue: Int): String {
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            return getString(R.string.onboarding_steps_caption_weight_metric_us, pickedValue)
        } else {
            return getString(R.string.onboarding_steps_caption_weight_metric_unit, pickedValue)

        }
    }
}
