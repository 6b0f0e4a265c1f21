/*
 * Collects sign-up details and a birth date, then checks them when sign up is tapped; if all pass,
 * it opens the subscription screen with the first name. The date picker's callback writes dob, and
 * the sign-up check reads it, so a date must be picked before sign-up can succeed. The checks are
 * nested, so a failure shows one toast and ends the click.
 */
package io.workout.fitnessapp.onboarding.sweat.onboard

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.subscriptions.EleventhSubscribeFragment

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SwRegisterFragment: Fragment() {

    /**
     * Holds the chosen birth date as dd.MM.yyyy text; it stays empty until the picker callback
     * runs, and the date check treats empty as not picked.
     */
    var dob = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sw_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val registerBtn = requireView().findViewById<CardView>(R.id.btn_sign_up)

        registerBtn.setOnClickListener {
            // The checks run in this order: email, password, names, date, terms. Only the first
            // one that fails is reported.
            if (
                Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<EditText>(R.id.editTextTextEmailAddress).text.toString()).matches()
            ) {
                if (
                    requireView().findViewById<EditText>(R.id.editTextTextEmailPassword).text.toString().length > 6
                    ) {
                    if (
                        !requireView().findViewById<EditText>(R.id.edit_firstname).text.toString().isBlank() &&
                        !requireView().findViewById<EditText>(R.id.edit_last_name).text.toString().isBlank()
                    ) {
                        if (dob.isNotBlank()) {
                            if (requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) {
                                val fragment = EleventhSubscribeFragment()
                                // Only the first name goes forward, under the key "name"; the
                                // email, password, last name and dob are not passed on.
                                fragment.arguments = Bundle().apply {
                                    putString("name", requireView().findViewById<EditText>(R.id.edit_firstname).text.toString())
                                }
                                (activity as MainActivity).replaceFragment(fragment)
                            } else {
                                Toast.makeText(requireContext(), "You must accept our terms", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            Toast.makeText(requireContext(), "Pick your date of birth", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(requireContext(), "You must enter a first and last name", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(requireContext(), "You must enter a password with at least 7 characters", Toast.LENGTH_LONG).show()

                }
            } else {
                Toast.makeText(requireContext(), "Enter valid email", Toast.LENGTH_LONG).show()
            }
        }

        val dobBtn = requireView().findViewById<ConstraintLayout>(R.id.btn_date_pick)

        dobBtn.setOnClickListener {

            var result = Date()

            // The dialog opens on today's date; Calendar.MONTH is zero-based, which matches what
            // DatePickerDialog expects.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayOfMonth = calendar.get(Calendar.DATE)

            val dialog = DatePickerDialog(
                requireContext(),
                { _, year, month, dayOfMonth ->
                    val cal = Calendar.getInstance()

                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, month)
                    cal.set(Calendar.DATE, dayOfMonth)

                    result = cal.time

                    // Picking 5 March 1990 arrives as month 2 and is formatted as "05.03.1990".
                    dob = SimpleDateFormat("dd.MM.yyyy").format(result)

                    requireView().findViewById<TextView>(R.id.dob_text).text =
                        SimpleDateFormat("dd.MM.yyyy").format(result)

                },
                year,
                month,
                dayOfMonth
            )
            dialog.show()

        }
    }
}
