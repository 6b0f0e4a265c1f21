/*
 * Shows the user's stored profile data (name, weight, target weight, height, gender and age) and
 * lets each value be edited in its own dialog. onViewCreated first fills every row from a fresh
 * UserDataSource, then gives each row a click listener that opens a dialog through initDialog. A
 * dialog's save button writes back to UserDataSource, and its dismiss listener reads the source
 * again to refresh the matching row. Under UNIT_US, weights and heights are converted with toLbs
 * or toInch for display and pickers, and back with toKg or toCm on save; in any other unit the
 * stored numbers are used unchanged.
 */
package io.workout.fitnessapp.dashboard.ui.profile

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.shawnlin.numberpicker.NumberPicker

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.initDialog
import io.workout.fitnessapp.utils.toCm
import io.workout.fitnessapp.utils.toInch
import io.workout.fitnessapp.utils.toKg
import io.workout.fitnessapp.utils.toLbs

class UserDataFragment : Fragment() {

    /**
     * The layout is inflated with attachToParent set to false because the fragment manager adds
     * the returned view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_user_data, container, false)
    }

    /**
     * Every read and write goes through a newly built UserDataSource, so the rows show whatever
     * the source holds each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host activity is cast to DashboardActivity when the back button is clicked. Hosting
        // this fragment in any other activity makes that click throw ClassCastException.
        view.findViewById<ImageView>(R.id.btn_profile_user_data_back).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_profile)
        }

        // load data
        if (UserDataSource().firstName.isBlank()) {
            (view.findViewById<TextView>(R.id.tv_user_data_name)).text =
                getString(R.string.profile_data_text_no_data)
        } else {
            (view.findViewById<TextView>(R.id.tv_user_data_name)).text =
                UserDataSource().firstName
        }

        // A weight of 0 counts as not set. For example, weight 0 shows the no-data string, while
        // weight 70 in a non-US unit fills the metric caption with 70.
        if (UserDataSource().weight == 0) {
            (view.findViewById<TextView>(R.id.tv_user_data_weight)).text =
                getString(R.string.profile_data_text_no_data)
        } else {
            // Only UNIT_US selects the converted display. Any other userMetric value falls through
            // to the branch that shows the stored number as is.
            if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                (view.findViewById<TextView>(R.id.tv_user_data_weight)).text =
                    getString(R.string.onboarding_steps_caption_weight_metric_us,
                        UserDataSource().weight.toLbs)
            } else {
                (view.findViewById<TextView>(R.id.tv_user_data_weight)).text =
                    getString(R.string.onboarding_steps_caption_weight_metric_unit,
                        UserDataSource().weight)
            }
        }

        // A target weight of 0 counts as not set, the same as weight. Otherwise the same unit
        // switch picks the lbs caption or the raw stored value.
        if (UserDataSource().target_weight == 0) {
            (view.findViewById<TextView>(R.id.tv_user_data_target_weight)).text =
                getString(R.string.profile_data_text_no_data)
        } else {
            if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                (view.findViewById<TextView>(R.id.tv_user_data_target_weight)).text =
                    getString(R.string.onboarding_steps_caption_weight_metric_us,
                        UserDataSource().target_weight.toLbs)
            } else {
                (view.findViewById<TextView>(R.id.tv_user_data_target_weight)).text =
                    getString(R.string.onboarding_steps_caption_weight_metric_unit,
                        UserDataSource().target_weight)
            }
        }

        // A height of 0 counts as not set. Under UNIT_US the row shows height.toInch with the US
        // caption; otherwise it shows the stored height.
        if (UserDataSource().height == 0) {
            (view.findViewById<TextView>(R.id.tv_user_data_height)).text =
                getString(R.string.profile_data_text_no_data)
        } else {
            if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                (view.findViewById<TextView>(R.id.tv_user_data_height)).text =
                    getString(R.string.onboarding_steps_caption_height_metric_us,
                        UserDataSource().height.toInch)
            } else {
                (view.findViewById<TextView>(R.id.tv_user_data_height)).text =
                    getString(R.string.onboarding_steps_caption_height_metric_unit,
                        UserDataSource().height)
            }
        }

        // Gender is matched against the two type constants. An empty or unknown string shows the
        // no-data text instead of a gender.
        when (UserDataSource().gender) {
            TYPE_GENDER_FEMALE -> {
                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                    getString(R.string.profile_data_text_gender_female)
            }
            TYPE_GENDER_MALE -> {
                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                    getString(R.string.profile_data_text_gender_male)
            }
            else -> {
                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                    getString(R.string.profile_data_text_no_data)
            }
        }

        (view.findViewById<TextView>(R.id.tv_user_data_bday)).text =
            UserDataSource().userAge.toString()


        // change name
        requireView().findViewById<ConstraintLayout>(R.id.btn_change_name).setOnClickListener {
            // initDialog inflates the given layout and passes the dialog and the inflated view to
            // this callback. All of the dialog's listeners are attached inside it.
            initDialog(R.layout.dialog_change_username,
                layoutInflater,
                requireContext()) { dialog: AlertDialog, customLayout: View ->
                customLayout.findViewById<EditText>(R.id.edit_change_username).setText(
                    UserDataSource().firstName, TextView.BufferType.EDITABLE
                )
                // Discard only dismisses the dialog. That still runs the dismiss listener below,
                // which rewrites the name row with the unchanged stored name.
                customLayout.findViewById<TextView>(R.id.tv_dialog_change_name_discard)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
                customLayout.findViewById<TextView>(R.id.tv_dialog_change_name_save)
                    .setOnClickListener {
                        customLayout.findViewById<EditText>(R.id.edit_change_username).let {

                            // A name that is empty or only whitespace, such as "  ", is rejected.
                            // A toast is shown and the dialog stays open.
                            if (!it.text.toString().isBlank()) {
                                // The text is stored exactly as typed, without trimming.
                                UserDataSource().firstName = it.text.toString()
                                dialog.dismiss()
                            } else {
                                // The toast is the only feedback. Nothing is written to
                                // UserDataSource on this path.
                                Toast.makeText(requireContext(),
                                    getString(R.string.profile_dialog_error_empty_name),
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                // update text after dialog dismiss
                dialog.setOnDismissListener {
                    (requireView().findViewById<TextView>(R.id.tv_user_data_name)).text =
                        UserDataSource().firstName
                }
            }
        }

        // change age
        requireView().findViewById<RelativeLayout>(R.id.btn_change_bday).setOnClickListener {
            // The lambda parameter named view is the dialog layout and shadows the fragment's root
            // view. That is why the profile row is reached through requireView() in this dialog.
            initDialog(R.layout.dialog_set_age,
                layoutInflater,
                requireContext()) { alertDialog: AlertDialog, view: View ->
                view.findViewById<NumberPicker>(R.id.age_picker).let { picker ->
                    picker.value = UserDataSource().userAge
                    // The age is written to UserDataSource on every picker change, not on save.
                    // Closing the dialog any other way therefore keeps the last picked age.
                    picker.setOnValueChangedListener { _, _, newVal ->
                        UserDataSource().userAge = newVal
                    }

                    view.findViewById<TextView>(R.id.tv_dialog_pick_age_save)
                        .setOnClickListener {
                            // Dismissing also fires the dismiss listener below, so the age row is
                            // set twice with the same picker value.
                            alertDialog.dismiss()

                            // update text after dialog dismiss
                            requireView().findViewById<TextView>(R.id.tv_user_data_bday).text =
                                picker.value.toString()
                        }

                    // update text after dialog dismiss
                    alertDialog.setOnDismissListener {
                        // This covers closing by back press or by tapping outside the dialog.
                        // picker.value matches the stored age after any change, because the change
                        // listener already wrote it.
                        requireView().findViewById<TextView>(R.id.tv_user_data_bday).text =
                            picker.value.toString()
                    }
                }
            }
        }

        // update gender
        requireView().findViewById<RelativeLayout>(R.id.btn_change_gender)
            .setOnClickListener {
                // currentGender holds the selection made inside this dialog. It starts empty and
                // changes only when the male or female button is tapped.
                initDialog(
                    R.layout.dialog_change_gender,
                    layoutInflater,
                    requireContext()
                ) { dialog: AlertDialog, customLayout: View ->
                    var currentGender = ""
                    // This only highlights the stored gender in the dialog. It does not set
                    // currentGender.
                    setGender(UserDataSource().gender, customLayout)

                    // Discard closes the dialog without writing. The dismiss listener then
                    // re-shows the stored gender.
                    customLayout.findViewById<TextView>(R.id.tv_dialog_change_gender_discard)
                        .setOnClickListener { dialog.dismiss() }

                    customLayout.findViewById<TextView>(R.id.tv_dialog_change_gender_save)
                        .setOnClickListener {
                            // currentGender is non-blank only after a male or female tap. For
                            // example, opening the dialog with "male" stored and pressing save
                            // straight away shows the error toast.
                            if (currentGender.isNotBlank()) {
                                // The picked constant is stored, and dismiss refreshes the gender
                                // row through the listener below.
                                UserDataSource().gender = currentGender
                                dialog.dismiss()
                            } else {
                                Toast.makeText(requireContext(),
                                    getString(R.string.dialog_change_gender_error),
                                    Toast.LENGTH_SHORT).show()

                            }
                        }

                    // button listeners
                    customLayout.findViewById<View>(R.id.btn_male).setOnClickListener {
                        // Tapping a gender updates the icon and label alphas first, then records
                        // the choice that save will store.
                        setGender(TYPE_GENDER_MALE, customLayout)
                        currentGender = TYPE_GENDER_MALE
                    }

                    // Same as the male button, but for the female constant and styling.
                    customLayout.findViewById<View>(R.id.btn_female).setOnClickListener {
                        setGender(TYPE_GENDER_FEMALE, customLayout)
                        currentGender = TYPE_GENDER_FEMALE
                    }

                    // update text
                    dialog.setOnDismissListener {
                        // Here view is the fragment root captured from onViewCreated, not the
                        // dialog layout. The mapping repeats the initial gender display so unknown
                        // values still show no-data.
                        when (UserDataSource().gender) {
                            TYPE_GENDER_FEMALE -> {
                                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                                    getString(R.string.profile_data_text_gender_female)
                            }
                            TYPE_GENDER_MALE -> {
                                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                                    getString(R.string.profile_data_text_gender_male)
                            }
                            else -> {
                                (view.findViewById<TextView>(R.id.tv_user_data_gender)).text =
                                    getString(R.string.profile_data_text_no_data)
                            }
                        }
                    }
                }
            }

        // update height
        requireView().findViewById<RelativeLayout>(R.id.btn_change_height).setOnClickListener {
            // The dialog's TextView previews the height in the current unit while the picker is
            // scrolled.
            initDialog(R.layout.dialog_change_height,
                layoutInflater,
                requireContext()) { dialog: AlertDialog, customLayout: View ->

                customLayout.findViewById<TextView>(R.id.tv_current_height)
                    .let { tvHeight ->
                        customLayout.findViewById<NumberPicker>(R.id.height_picker)
                            .let { picker ->

                                // discard button
                                customLayout.findViewById<TextView>(R.id.tv_dialog_change_height_discard)
                                    .setOnClickListener {
                                        dialog.dismiss()
                                    }

                                // set current height and pick default value
                                if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                    // stringMetric picks the US height caption, and the preview
                                    // shows the stored height converted with toInch.
                                    tvHeight.text =
                                        getString(stringMetric, UserDataSource().height.toInch)
                                    // The picker starts at the converted value, so scrolling works
                                    // in inches under UNIT_US.
                                    picker.value = UserDataSource().height.toInch
                                } else {
                                    tvHeight.text =
                                        getString(stringMetric, UserDataSource().height)
                                    // In non-US mode the picker starts at the stored height
                                    // unchanged.
                                    picker.value = UserDataSource().height
                                }

                                // newVal is already in the picker's unit, so the preview formats
                                // it without conversion.
                                picker.setOnValueChangedListener { _, _, newVal ->
                                    tvHeight.text = getString(stringMetric, newVal)
                                }

                                // save button listener
                                customLayout.findViewById<TextView>(R.id.tv_dialog_change_height_save)
                                    .setOnClickListener {

                                        // US picker values are converted with toCm before storing,
                                        // so the source holds the same unit in both modes.
                                        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                            UserDataSource().height = picker.value.toCm
                                        } else {
                                            UserDataSource().height = picker.value
                                        }
                                        // Dismissing runs the dismiss listener, which refreshes
                                        // the profile row from the newly stored height.
                                        dialog.dismiss()
                                    }

                                // update text after dialog dismiss
                                dialog.setOnDismissListener {
                                    // The row is read back from UserDataSource rather than the
                                    // picker. It therefore shows the stored value, converted again
                                    // with toInch under UNIT_US.
                                    if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                        (view.findViewById<TextView>(R.id.tv_user_data_height)).text =
                                            getString(R.string.onboarding_steps_caption_height_metric_us,
                                                UserDataSource().height.toInch)
                                    } else {
                                        (view.findViewById<TextView>(R.id.tv_user_data_height)).text =
                                            getString(R.string.onboarding_steps_caption_height_metric_unit,
                                                UserDataSource().height)
                                    }
                                }
                            }
                    }
            }
        }

        // update weight
        requireView().findViewById<RelativeLayout>(R.id.btn_change_weight)
            .setOnClickListener {
                // The weight dialog follows the height dialog's pattern, with toLbs for display
                // and toKg for storage.
                initDialog(R.layout.dialog_change_weight,
                    layoutInflater,
                    requireContext()) { dialog: AlertDialog, customLayout: View ->

                    customLayout.findViewById<NumberPicker>(R.id.weight_picker)
                        .let { picker ->
                            picker.value = UserDataSource().weight
                            customLayout.findViewById<TextView>(R.id.tv_current_weight)
                                .let { tvWeight ->

                                    // set current weight and pick default value
                                    if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                        // Under UNIT_US the preview and picker both use
                                        // weight.toLbs, so the user scrolls in pounds.
                                        tvWeight.text =
                                            getString(stringWeightMetric,
                                                UserDataSource().weight.toLbs)
                                        picker.value = UserDataSource().weight.toLbs
                                    } else {
                                        // In non-US mode the preview uses the stored weight
                                        // directly.
                                        tvWeight.text =
                                            getString(stringWeightMetric, UserDataSource().weight)
                                        picker.value = UserDataSource().weight
                                    }

                                    // The live preview formats newVal with the unit caption chosen
                                    // by stringWeightMetric.
                                    picker.setOnValueChangedListener { _, _, newVal ->
                                        tvWeight.text = getString(stringWeightMetric, newVal)
                                    }
                                }

                            // discard button listener
                            customLayout.findViewById<TextView>(R.id.tv_dialog_change_weight_discard)
                                .setOnClickListener {
                                    // Discard leaves the stored weight unchanged. The dismiss
                                    // listener still re-shows it.
                                    dialog.dismiss()
                                }

                            // save button listener
                            customLayout.findViewById<TextView>(R.id.tv_dialog_change_weight_save)
                                .setOnClickListener {
                                    // Pounds from the picker are converted with toKg before
                                    // storing. In any other unit the picker value is stored as is.
                                    if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                        UserDataSource().weight = picker.value.toKg
                                    } else {
                                        UserDataSource().weight = picker.value
                                    }
                                    // Dismissing triggers the row refresh in the listener below.
                                    dialog.dismiss()
                                }

                            // update text after dialog dismiss
                            dialog.setOnDismissListener {
                                // The row is refreshed from the stored weight, using the same
                                // format as the initial load.
                                if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                    (view.findViewById<TextView>(R.id.tv_user_data_weight)).text =
                                        getString(R.string.onboarding_steps_caption_weight_metric_us,
                                            UserDataSource().weight.toLbs)
                                } else {
                                    (view.findViewById<TextView>(R.id.tv_user_data_weight)).text =
                                        getString(R.string.onboarding_steps_caption_weight_metric_unit,
                                            UserDataSource().weight)
                                }
                            }
                        }

                }
            }

        // update target weight
        requireView().findViewById<RelativeLayout>(R.id.btn_change_target_weight)
            .setOnClickListener {
                // The target weight dialog mirrors the weight dialog but reads and writes
                // target_weight and uses its own views.
                initDialog(R.layout.dialog_change_target_weight,
                    layoutInflater,
                    requireContext()) { dialog: AlertDialog, customLayout: View ->
                    customLayout.findViewById<NumberPicker>(R.id.target_weight_picker)
                        .let { picker ->
                            customLayout.findViewById<TextView>(R.id.tv_current_target_weight)
                                .let { tvTargetWeight ->
                                    if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                        // Under UNIT_US the stored target weight is shown and
                                        // picked in pounds through toLbs.
                                        tvTargetWeight.text =
                                            getString(stringWeightMetric,
                                                UserDataSource().target_weight.toLbs)
                                        picker.value = UserDataSource().target_weight.toLbs
                                    } else {
                                        // In non-US mode the stored target weight seeds both the
                                        // preview and the picker unchanged.
                                        tvTargetWeight.text =
                                            getString(stringWeightMetric, UserDataSource().target_weight)
                                        picker.value = UserDataSource().target_weight
                                    }
                                    // Each scroll updates the preview in the picker's own unit.
                                    picker.setOnValueChangedListener { _, _, newVal ->
                                        tvTargetWeight.text = getString(stringWeightMetric, newVal)
                                    }
                                }

                            // discard button listener
                            customLayout.findViewById<TextView>(R.id.tv_dialog_change_target_weight_discard)
                                .setOnClickListener {
                                    // Discard closes the dialog without writing anything.
                                    dialog.dismiss()
                                }

                            // save button listener
                            customLayout.findViewById<TextView>(R.id.tv_dialog_change_target_weight_save)
                                .setOnClickListener {
                                    // US picker values are converted with toKg so target_weight is
                                    // stored in the same unit as in non-US mode.
                                    if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                        UserDataSource().target_weight = picker.value.toKg
                                    } else {
                                        UserDataSource().target_weight = picker.value
                                    }
                                    // Dismissing fires the listener that refreshes the target
                                    // weight row.
                                    dialog.dismiss()
                                }

                            // update text after dialog dismiss
                            dialog.setOnDismissListener {
                                // The row is reread from UserDataSource and formatted with the
                                // same unit rule as the initial load.
                                if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                                    (view.findViewById<TextView>(R.id.tv_user_data_target_weight)).text =
                                        getString(R.string.onboarding_steps_caption_weight_metric_us,
                                            UserDataSource().target_weight.toLbs)
                                } else {
                                    (view.findViewById<TextView>(R.id.tv_user_data_target_weight)).text =
                                        getString(R.string.onboarding_steps_caption_weight_metric_unit,
                                            UserDataSource().target_weight)
                                }
                            }
                        }
                }
            }

    }


    /**
     * Styles the gender dialog for the given gender. The chosen label gets alpha 1.0 and the other
     * 0.3, and the picture is switched to match. Any other string dims both labels and leaves the
     * picture as it is.
     */
    private fun setGender(gender: String, dialogView: View) {
        if (gender == TYPE_GENDER_FEMALE) {
            dialogView.findViewById<ImageView>(R.id.iv_pick_gender)
                .setImageResource(R.drawable.ic_gender_woman)
            dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 1.0F
            dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 0.3F
        } else if (gender == TYPE_GENDER_MALE) {
            dialogView.findViewById<ImageView>(R.id.iv_pick_gender)
                .setImageResource(R.drawable.ic_gender_man)
            dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 0.3F
            dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 1.0F
        } else {
            dialogView.findViewById<TextView>(R.id.tv_gender_female).alpha = 0.3F
            dialogView.findViewById<TextView>(R.id.tv_gender_male).alpha = 0.3F
        }
    }

    /**
     * Returns the height caption resource for the current unit. userMetric is read on every
     * access, so a changed unit takes effect the next time a dialog is opened.
     */
    val stringMetric: Int
        get() {
            return if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                R.string.onboarding_steps_caption_height_metric_us
            } else {
                R.string.onboarding_steps_caption_height_metric_unit
            }
        }

    /**
     * Returns the weight caption resource for the current unit. It is used by both the weight and
     * target weight dialogs for their previews.
     */
    val stringWeightMetric: Int
        get() {
            return if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
                R.string.onboarding_steps_caption_weight_metric_us
            } else {
                R.string.onboarding_steps_caption_weight_metric_unit
            }
        }
}
