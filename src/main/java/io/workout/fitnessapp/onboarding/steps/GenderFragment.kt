/*
 * Gender-picking onboarding step: the view model loads the stored gender into LiveData, and the
 * fragment observes it to swap the icon, dim the unselected label and enable the next button. Taps
 * on the two option rows go back through the view model, which stores the choice and posts it, so
 * the screen changes only through the observer. The host supplies the next-button action through
 * setNextButtonListener once the view exists.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.disable

class GenderFragment : BaseStepFragment() {
    lateinit var viewModel: GenderViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Builds the view model straight from the application factory, so the fragment must be
        // attached to an activity here or the !! throws.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
            activity?.application!!
        ).create(GenderViewModel::class.java)

        return inflater.inflate(R.layout.fragment_pick_user_gender, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textStep = view.findViewById<TextView>(R.id.tv_intro_step_desc)
        textStep.text = getText(R.string.onboarding_step_description_gender)

        val chatBubbleView = view.findViewById<ConstraintLayout>(R.id.chat_bubble_chia)
        // Fades the chat bubble in to full opacity over 750 ms.
        chatBubbleView.animate()
            .alphaBy(0f).alpha(1f)
            .setDuration(750)

        val askUserBubble = view.findViewById<TextView>(R.id.ask_user_bubble)
        val userDataSource = UserDataSource()
        askUserBubble.text = userDataSource.firstName + ", answer a few more questions"

        // Posts the stored gender so the observer below sets the initial selection. LiveData hands
        // its latest value to a newly registered observer, so posting before observing still
        // reaches it.
        viewModel.initGender()

        viewModel.gender.observe(viewLifecycleOwner, Observer { gender ->
            val nextBtn = view.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)
            // Next stays disabled until a gender is set; null and the empty string both count as
            // unset.
            nextBtn.disable = gender.isNullOrEmpty()

            // The chosen label goes to full opacity and the other to 0.30; the icon changes only
            // for the two known values.
            if (gender == TYPE_GENDER_FEMALE) {
                val genderIcon = requireView().findViewById<ImageView>(R.id.iv_pick_gender)
                genderIcon.setImageResource(R.drawable.ic_gender_woman)
                val tvFemale = requireView().findViewById(R.id.tv_gender_female) as TextView
                tvFemale.alpha = 1F
                val tvMale = requireView().findViewById(R.id.tv_gender_male) as TextView
                tvMale.alpha = 0.30F
            } else if (gender == TYPE_GENDER_MALE) {
                val genderIcon = requireView().findViewById<ImageView>(R.id.iv_pick_gender)
                genderIcon.setImageResource(R.drawable.ic_gender_man)
                val tvFemale = requireView().findViewById(R.id.tv_gender_female) as TextView
                tvFemale.alpha = 0.30F
                val tvMale = requireView().findViewById(R.id.tv_gender_male) as TextView
                tvMale.alpha = 1F
            } else {
                val tvFemale = requireView().findViewById(R.id.tv_gender_female) as TextView
                tvFemale.alpha = .30F
                val tvMale = requireView().findViewById(R.id.tv_gender_male) as TextView
                tvMale.alpha = .30F
            }
        })

        // Clicks only save the choice; the visible change arrives through the gender observer.
        requireView().findViewById<LinearLayout>(R.id.btn_male).setOnClickListener {
            viewModel.saveUserGender(TYPE_GENDER_MALE)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_female).setOnClickListener {
            viewModel.saveUserGender(TYPE_GENDER_FEMALE)
        }

        globalEventTracker("onboarding_screen_gender", null)
    }

    /**
     * The safe call makes this do nothing when the view has not been created yet or is already
     * destroyed.
     */
    override fun setNextButtonListener(listener: View.OnClickListener?) {
        this.view?.findViewById<View>(io.workout.fitnessapp.R.id.btn_next_step)?.setOnClickListener(listener)
    }

}
