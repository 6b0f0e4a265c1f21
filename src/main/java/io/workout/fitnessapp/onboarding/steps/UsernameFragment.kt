/*
 * Runs the onboarding step that collects the user's first name and age, and decides when the user
 * may move on. Every edit to either value is written straight through a new UserDataSource
 * instance. changeNextButtonStatus re-reads those stored values to enable or dim the save button.
 * The age is chosen in a NumberPicker dialog, and closing that dialog refreshes both the age label
 * and the button. A false value from the view model shows a toast.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.shawnlin.numberpicker.NumberPicker

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.IntroduceFragment
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.initDialog

class UsernameFragment : BaseStepFragment() {

    lateinit var viewModel: UsernameViewModel

    /**
     * Goes through view?, so a listener passed before onCreateView has returned a view is silently
     * dropped.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
        view?.findViewById<CardView>(R.id.btn_save_name)?.setOnClickListener(listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // create() builds a new instance on each call rather than fetching one from a
        // ViewModelStore, so each view creation gets its own view model.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!).create(
            UsernameViewModel::class.java
        )
        return inflater.inflate(R.layout.fragment_user_firstname, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_user_age).text = UserDataSource().userAge.toString()
        val editTextMaxLength = 32
        // Appends the length filter to the filters already on the field instead of replacing them,
        // capping input at 32 characters.
        view.findViewById<EditText>(R.id.edit_username).filters =
            view.findViewById<EditText>(R.id.edit_username).filters + InputFilter.LengthFilter(
                editTextMaxLength
            )
        // Prefills the field with the stored name so a returning user keeps what they typed.
        view.findViewById<EditText>(R.id.edit_username).setText((UserDataSource().firstName), TextView.BufferType.EDITABLE)
        // Sets the button's starting state from the prefilled name and stored age.
        view.findViewById<EditText>(R.id.edit_username).text?.toString()?.isBlank()?.let { changeNextButtonStatus() }
        view.findViewById<EditText>(R.id.edit_username)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // In onTextChanged the check runs before firstName is updated, so this later
                    // call is the one that sees the new text.
                    changeNextButtonStatus()
                }
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    changeNextButtonStatus()
                    // Persists on every keystroke, so the stored name always matches the field.
                    UserDataSource().firstName = s.toString()
                }
            })
        viewModel.isNameGiven.observe(viewLifecycleOwner) {
            if (!it) Toast.makeText(context,"Пожалуйста введите имя!",Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<ConstraintLayout>(R.id.chat_bubble).alpha = 0f
        // Fades the chat bubble from fully transparent to opaque over 1200 ms.
        requireView().findViewById<ConstraintLayout>(R.id.chat_bubble).animate().alphaBy(0f).alpha(1f).setInterpolator(LinearInterpolator()).setDuration(1200)
        view.findViewById<ImageView>(R.id.btn_back_step).setOnClickListener { (activity as MainActivity).replaceFragment(IntroduceFragment()) }
        globalEventTracker("onboarding_screen_enter_name", null)
        requireView().findViewById<CardView>(R.id.pick_user_age).setOnClickListener {
            initDialog(R.layout.dialog_set_age, layoutInflater, requireContext()) { dialog, layout ->
                val picker = layout.findViewById<NumberPicker>(R.id.age_picker)
                picker.value = UserDataSource().userAge
                // Saves each wheel change at once, so the age is stored even if the dialog closes
                // without tapping save.
                picker.setOnValueChangedListener { _, _, newVal -> UserDataSource().userAge = newVal }
                layout.findViewById<TextView>(R.id.tv_dialog_pick_age_save).setOnClickListener { dialog.dismiss()
                    requireView().findViewById<TextView>(R.id.tv_user_age).text = picker.value.toString()
                }
                // Runs on every dismissal, including the save tap, so the label and button update
                // however the dialog closes.
                dialog.setOnDismissListener {
                    requireView().findViewById<TextView>(R.id.tv_user_age).text = picker.value.toString()
                    changeNextButtonStatus()
                }
            }
        }
    }

    // The next step needs a non-blank first name and an age of at least 14
    private fun changeNextButtonStatus() {
        // For example, a non-blank name with age 14 enables the button at full opacity, while age
        // 13 disables it and dims it to 0.3.
        val isUnderAge = UserDataSource().userAge < 14
        if (!UserDataSource().firstName.isBlank() && !isUnderAge) {
            view?.findViewById<CardView>(R.id.btn_save_name)?.isEnabled = true
            view?.findViewById<CardView>(R.id.btn_save_name)?.alpha = 1f
        } else {
            view?.findViewById<CardView>(R.id.btn_save_name)?.isEnabled = false
            view?.findViewById<CardView>(R.id.btn_save_name)?.alpha = 0.3f
        }
    }
}
