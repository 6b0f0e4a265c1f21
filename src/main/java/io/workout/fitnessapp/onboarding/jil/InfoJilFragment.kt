/*
 * Collects the onboarding profile: first and last name, birthday, weight, gender and height. Names
 * are typed into the screen directly. The other four values are each chosen in a dialog built by
 * initDialog and written to UserDataSource when that dialog's Save is pressed. Every edit and
 * every save reruns globalCheck, which sets the next button's disable flag from the names, the two
 * session fields and the stored birthday and gender. Weight and height are shown in the unit
 * system selected by userMetric and converted on save, and the next and back buttons swap
 * fragments through MainActivity.
 */
package io.workout.fitnessapp.onboarding.jil

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.DatePickerDialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.shawnlin.numberpicker.NumberPicker

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.toCm
import io.workout.fitnessapp.utils.toInch
import io.workout.fitnessapp.utils.toKg
import io.workout.fitnessapp.utils.toLbs
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.initDialog
import io.workout.fitnessapp.utils.disable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Only weight and height are kept on the fragment itself. Every other profile value is read back
 * through a freshly created UserDataSource each time it is needed.
 */
class InfoJilFragment : Fragment() {

    /**
     * Weight as last saved from the dialog in this fragment, in the picker's unit (pounds in US
     * mode). -1 means nothing has been saved yet and keeps the next button disabled. It is not
     * loaded from UserDataSource, so a stored weight alone does not clear it.
     */
    private var weight = -1
    /**
     * Height as last saved from the dialog in this fragment, in inches or centimetres depending on
     * the branch taken. -1 means not yet saved, and globalCheck treats it as a missing field.
     */
    private var height = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_jil_onboarding_info, container, false)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every visit to this screen sets the unit system to UNIT_US. Unless something else
        // changes it, the weight and height dialogs take their US branches: pickers work in pounds
        // and inches, and saves convert back with toKg and toCm.
        UserDataSource().userMetric = UserDataSource.UNIT_US

        // Runs before any listener is set, so the next button starts disabled while the names are
        // blank or weight and height are still -1.
        globalCheck()

        UserDataSource().gender
        UserDataSource().birthday

        // The cast requires MainActivity to be the host activity. This handler does not recheck
        // the fields itself and relies on the disable flag that globalCheck sets.
        requireView().findViewById<CardView>(R.id.btn_next_step).setOnClickListener {
            (activity as MainActivity).replaceFragment(PlanJilFragment())
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (activity as MainActivity).replaceFragment(LevelJilFragment())
        }

        // Logged on every onViewCreated, so returning to this screen logs the event again.
        globalEventTracker(
            eventName = "jil_onboarding_screen_info",
            values = null
        )

        // onTextChanged fires on every edit, so the next button's state follows the first name
        // keystroke by keystroke.
        requireView().findViewById<EditText>(R.id.edit_firstname).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                globalCheck()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // The picked date lives in a local that the listeners below capture. It stays null until
        // the date picker reports a choice, and Save refuses to store null.
        requireView().findViewById<TextView>(R.id.btn_enter_age).setOnClickListener {
            initDialog(
                layId = R.layout.dialog_change_bday,
                inflater = layoutInflater,
                context = requireContext()
            ) { dialog, customLayout ->

                var date: Date? = null

                customLayout.findViewById<View>(R.id.btn_open_date_picker).setOnClickListener {
                    // The picker opens on today's date. Calendar.MONTH is zero-based, which is the
                    // form DatePickerDialog takes, so March gives m = 2.
                    val cal = Calendar.getInstance()
                    val y = cal[Calendar.YEAR]
                    val m = cal[Calendar.MONTH]
                    val d = cal[Calendar.DATE]

                    val datePickerDialog =
                        DatePickerDialog(requireContext(), { view, year, month, dayOfMonth ->

                            val calendar = Calendar.getInstance()
                            // Only year, month and day are set on a calendar created now, so the
                            // stored Date keeps the current time of day. The picker's zero-based
                            // month goes straight into Calendar.MONTH, so 5 March 2000 arrives as
                            // month = 2 and formats as 05.03.2000.
                            calendar.set(Calendar.YEAR, year)
                            calendar.set(Calendar.MONTH, month)
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                            date = calendar.time

                            // The main screen's label changes as soon as a date is picked, before
                            // Save. Discard leaves this text in place while the stored birthday
                            // stays as it was.
                            requireView().findViewById<TextView>(R.id.btn_enter_age).text =
                                SimpleDateFormat("dd.MM.yyyy").format(date)

                            customLayout.findViewById<TextView>(R.id.edit_bday).text =
                                SimpleDateFormat("dd.MM.yyyy").format(date)
                        }, y, m, d)
                    datePickerDialog.show()
                }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_bday_discard)
                    .setOnClickListener {
                        dialog.dismiss()
                    }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_bday_save)
                    .setOnClickListener {
                        // Save with no date picked shows a toast and leaves the dialog open.
                        if (date == null) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.dialog_choose_bday_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // The !! holds because of the null check above. The birthday is stored
                            // before globalCheck so the check sees it.
                            UserDataSource().birthday = date!!
                            globalCheck()
                            dialog.dismiss()
                        }
                    }
            }
        }

        // Same as the first name watcher: every change to the last name reruns the check.
        requireView().findViewById<EditText>(R.id.edit_last_name).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                globalCheck()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })


        // The weight dialog starts from the stored weight and writes it back only on Save.
        requireView().findViewById<TextView>(R.id.btn_enter_weight).setOnClickListener {
            initDialog(
                layId = R.layout.dialog_change_weight,
                inflater = layoutInflater,
                context = requireContext()
            ) { dialog, customLayout ->

                customLayout.findViewById<NumberPicker>(R.id.weight_picker).value =
                    UserDataSource().weight

                val weightText = customLayout.findViewById<TextView>(R.id.tv_current_weight)

                // In US mode the stored weight is shown in pounds through toLbs, and the picker
                // starts at that pound value. Otherwise the stored number is used as is.
                if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                    weightText.text = getString(getStringWeightMetric(), UserDataSource().weight.toLbs)
                    customLayout.findViewById<NumberPicker>(R.id.weight_picker).value = UserDataSource().weight.toLbs
                } else {
                    weightText.text = getString(getStringWeightMetric(), UserDataSource().weight)
                    customLayout.findViewById<NumberPicker>(R.id.weight_picker).value = UserDataSource().weight
                }

                // The live caption formats newVal directly, so it is in whatever unit the picker
                // currently holds.
                customLayout.findViewById<NumberPicker>(R.id.weight_picker)
                    .setOnValueChangedListener { picker, oldVal, newVal ->
                        weightText.text = getString(getStringWeightMetric(), newVal)
                    }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_weight_discard)
                    .setOnClickListener {
                        dialog.dismiss()
                    }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_weight_save)
                    .setOnClickListener {
                        // Storage is in kilograms. In US mode the picker's pound value goes
                        // through toKg, and in metric mode it is stored unchanged.
                        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                            UserDataSource().weight = customLayout.findViewById<NumberPicker>(R.id.weight_picker).value.toKg
                        } else {
                            UserDataSource().weight = customLayout.findViewById<NumberPicker>(R.id.weight_picker).value
                        }
                        // this.weight keeps the picker's unit, not the stored kilograms.
                        // globalCheck only compares it with -1.
                        this.weight = customLayout.findViewById<NumberPicker>(R.id.weight_picker).value
                        // The label reuses the weight caption format, so its unit word follows
                        // userMetric at the moment of saving.
                        requireView().findViewById<TextView>(R.id.btn_enter_weight).text = getString(
                            getStringWeightMetric(),
                            customLayout.findViewById<NumberPicker>(R.id.weight_picker).value
                        )
                        // Runs after both writes, so the check sees the new weight.
                        globalCheck()
                        dialog.dismiss()
                    }
            }
        }

        // currentGender is the empty string until Male or Female is tapped in this dialog.
        requireView().findViewById<TextView>(R.id.btn_gender_enter).setOnClickListener {
            initDialog(
                layId = R.layout.dialog_change_gender,
                inflater = layoutInflater,
                context = requireContext()
            ) { dialog, customLayout ->

                var currentGender = ""

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_gender_discard)
                    .setOnClickListener {
                        dialog.dismiss()
                    }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_gender_save)
                    .setOnClickListener {
                        // A blank currentGender means neither option was tapped, so Save only
                        // warns and the dialog stays open.
                        if (currentGender.isNotBlank()) {
                            UserDataSource().gender = currentGender
                            globalCheck()
                            dialog.dismiss()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.dialog_change_gender_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                // setGender runs globalCheck before currentGender changes and before anything is
                // stored, so that check still sees the previous gender. The main label is set on
                // tap, before Save, and Discard keeps it.
                customLayout.findViewById<View>(R.id.btn_male).setOnClickListener {
                    setGender(TYPE_GENDER_MALE, customLayout)
                    currentGender = TYPE_GENDER_MALE
                    requireView().findViewById<TextView>(R.id.btn_gender_enter).text = "Male"
                }

                customLayout.findViewById<View>(R.id.btn_female).setOnClickListener {
                    setGender(TYPE_GENDER_FEMALE, customLayout)
                    currentGender = TYPE_GENDER_FEMALE
                    requireView().findViewById<TextView>(R.id.btn_gender_enter).text = "Female"
                }
            }
        }

        // The height dialog mirrors the weight dialog: it starts from the stored value in the
        // active unit and writes back only on Save.
        requireView().findViewById<TextView>(R.id.btn_height_enter).setOnClickListener {
            initDialog(
                layId = R.layout.dialog_change_height,
                inflater = layoutInflater,
                context = requireContext()
            ) { dialog, customLayout ->

                val heightText = customLayout.findViewById<TextView>(R.id.tv_current_height)
                val picker = customLayout.findViewById<NumberPicker>(R.id.height_picker)

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_height_discard)
                    .setOnClickListener {
                        dialog.dismiss()
                    }

                // In US mode the stored centimetres are shown as inches through toInch, and the
                // picker starts there.
                if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                    heightText.text = getString(getStringMetric(), UserDataSource().height.toInch)
                    picker.value = UserDataSource().height.toInch
                } else {
                    heightText.text = getString(getStringMetric(), UserDataSource().height)
                    picker.value = UserDataSource().height
                }

                // As with weight, the caption shows newVal in the picker's current unit.
                picker.setOnValueChangedListener { picker, oldVal, newVal ->
                    heightText.text = getString(getStringMetric(), newVal)
                }

                customLayout.findViewById<TextView>(R.id.tv_dialog_change_height_save)
                    .setOnClickListener {
                        // Height is stored in centimetres. In US mode the picker holds inches and
                        // goes through toCm. The label's unit follows the branch.
                        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                            UserDataSource().height = picker.value.toCm
                            requireView().findViewById<TextView>(R.id.btn_height_enter).text =
                                "${picker.value} in"
                        } else {
                            UserDataSource().height = picker.value
                            requireView().findViewById<TextView>(R.id.btn_height_enter).text =
                                "${picker.value} cm"
                        }
                        // this.height keeps the picker's unit and is only compared with -1 by
                        // globalCheck.
                        this.height = picker.value
                        globalCheck()
                        dialog.dismiss()
                    }
            }
        }

    }

    // Enables the next button only when every onboarding field is filled in
    private fun globalCheck() {
        // The when stops at the first failing condition, in this order: first name, last name,
        // height, weight, birthday, gender. For example, a filled first name with a blank last
        // name disables the button without looking further. The flag is false only when all six
        // pass.
        requireView().findViewById<View>(R.id.btn_next_step).disable =
            when {
                requireView().findViewById<EditText>(R.id.edit_firstname).text.toString()
                    .isBlank() -> {
                    true
                }
                requireView().findViewById<EditText>(R.id.edit_last_name).text.toString()
                    .isBlank() -> {
                    true
                }
                height == -1 -> {
                    true
                }
                weight == -1 -> {
                    true
                }
                // Birthday and gender come from UserDataSource, unlike weight and height. Values
                // stored earlier therefore count as filled here.
                UserDataSource().birthday == null -> {
                    true
                }
                UserDataSource().gender.isBlank() -> {
                    true
                }
                else -> {
                    false
                }
            }
        UserDataSource().birthday
        UserDataSource().gender
        requireView().findViewById<EditText>(R.id.edit_firstname).text.toString()

    }

    /**
     * Returns the id of a height caption format string that takes one argument, the number. The
     * unit is decided from userMetric at each call.
     */
    fun getStringMetric(): Int {
        return if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            R.string.onboarding_steps_caption_height_metric_us
        } else {
            R.string.onboarding_steps_caption_height_metric_unit
        }
    }

    /**
     * Weight counterpart of getStringMetric: a one-argument format string whose unit follows
     * userMetric at each call.
     */
    fun getStringWeightMetric(): Int {
        return if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            R.string.onboarding_steps_caption_weight_metric_us
        } else {
            R.string.onboarding_steps_caption_weight_metric_unit
        }
    }

    /**
     * Changes only the dialog's look and stores nothing. The chosen option's label gets alpha 1
     * and the other gets 0.3. Any other gender value dims both labels and leaves the picture
     * unchanged.
     */
    private fun setGender(gender: String, dialogView: View) {
        globalCheck()
        when (gender) {
            TYPE_GENDER_FEMALE -> {
                dialogView.findViewById<ImageView>(R.id.iv_pick_gender)
                    .setImageResource(R.drawable.ic_gender_woman)

                dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 1f
                dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 0.3f

            }
            TYPE_GENDER_MALE -> {
                dialogView.findViewById<ImageView>(R.id.iv_pick_gender)
                    .setImageResource(R.drawable.ic_gender_man)

                dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 0.3f
                dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 1f

            }
            else -> {
                dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 0.3f
                dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 0.3f

            }
        }
    }
}
