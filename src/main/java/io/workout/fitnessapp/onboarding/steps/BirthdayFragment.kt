/*
 * Onboarding step that collects the user's birthday from a date picker dialog. A picked date is
 * stored through BirthdayViewModel and comes back through its birthday LiveData. The observer then
 * fills the text field and turns the next button on. A null stored birthday keeps the button
 * disabled.
 */
package io.workout.fitnessapp.onboarding.steps

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

import java.text.SimpleDateFormat
import java.util.Calendar

class BirthdayFragment : BaseStepFragment() {

    lateinit var viewModel: BirthdayViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
            activity?.application ?: throw NullPointerException()
        )
            .create(BirthdayViewModel::class.java)

        return inflater.inflate(
            R.layout.fragment_pick_user_birthday, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_intro_step_desc).text =
            getText(R.string.onboarding_step_description_birthday)

        globalEventTracker("onboarding_screen_birthday", null)

        // The value is posted rather than set, so it arrives after the observer below is
        // registered, even though this call comes first.
        viewModel.initBday()
        viewModel.birthday.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Pattern gives day.month.year, for example 05.03.1990, in the default locale.
                val sdf = SimpleDateFormat("dd.MM.yyyy")
                view.findViewById<TextView>(R.id.edit_bday).text = sdf.format(it)
                view.findViewById<View>(R.id.btn_next_step).disable = false
            } else{
                view.findViewById<View>(R.id.btn_next_step).disable = true
            }
        })

        view.findViewById<CardView>(R.id.btn_open_date_picker)
            .setOnClickListener {
                // The dialog opens on today's date each time, not on a previously saved birthday.
                val today = Calendar.getInstance()
                val currentYear = today.get(Calendar.YEAR)
                val currentMonth = today.get(Calendar.MONTH)
                val currentDay = today.get(Calendar.DAY_OF_MONTH)
                DatePickerDialog(
                    requireContext(),
                    DatePickerDialog.OnDateSetListener { _, selectYear, selectMonth, selectDay ->
                        val calender = Calendar.getInstance()
                        calender[Calendar.YEAR] = selectYear
                        // DatePickerDialog passes a zero-based month, which matches
                        // Calendar.MONTH, so no adjustment is needed.
                        calender[Calendar.MONTH] = selectMonth
                        calender[Calendar.DAY_OF_MONTH] = selectDay

                        viewModel.saveUserBirthday(calender.time)
                    },
                    currentYear,
                    currentMonth,
                    currentDay
                ).show()
            }
    }

    /**
     * Does nothing if called before the view exists, since view is null then.
     */
    override fun setNextButtonListener(action: View.OnClickListener?) {
        view?.findViewById<View>(R.id.btn_next_step)?.setOnClickListener(action)
    }
}
