/*
 * Lets the user pick one of three training levels shown as cards and saves the choice as
 * UserDataSource().activity. Easy is highlighted and its type saved as soon as the view is
 * created, so a user who taps nothing moves on with TYPE_MIDDLE_EXERCISE. A card tap first resets
 * all three cards to white with black text, then highlights the tapped one in purple with white
 * text and saves its type. The next button goes to InfoJilFragment, and back replaces this screen
 * with a new IntroduceJilVideoFragment.
 */
package io.workout.fitnessapp.onboarding.jil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.workout.fitnessapp.R
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.globalEventTracker

import kotlinx.android.synthetic.main.fragment_jil_onboarding_level.view.*

class LevelJilFragment : Fragment() {

    // Mapping: card_easy saves TYPE_MIDDLE_EXERCISE, card_medium saves TYPE_INTENSE_EXERCISE,
    // card_hard saves TYPE_HARD_EXERCISE; an id outside these three only clears the highlight and
    // saves nothing.
    private val cardClick = View.OnClickListener { view ->
        deselectGroupButtons()
        if (view is CardView) {
            selectButton(view)
        }
        when (view?.id) {
            R.id.card_easy -> {
                UserDataSource().activity = TYPE_MIDDLE_EXERCISE
            }
            R.id.card_medium -> {
                UserDataSource().activity = TYPE_INTENSE_EXERCISE
            }
            R.id.card_hard -> {
                UserDataSource().activity = TYPE_HARD_EXERCISE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(io.workout.fitnessapp.R.layout.fragment_jil_onboarding_level, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        globalEventTracker("jil_onboarding_screen_level", null)
        requireView().btn_level_next_step.setOnClickListener {
            (activity as MainActivity).replaceFragment(InfoJilFragment())
        }
        requireView().iv_back.setOnClickListener {
            (activity as MainActivity).replaceFragment(IntroduceJilVideoFragment())
        }
        // Applied on every view creation, so coming back to this screen resets the highlight to
        // easy and saves TYPE_MIDDLE_EXERCISE over any earlier choice.
        setDefaultLevel()
        requireView().card_easy.setOnClickListener(cardClick)
        requireView().card_medium.setOnClickListener(cardClick)
        requireView().card_hard.setOnClickListener(cardClick)
    }

    // Same styling as selectButton on card_easy plus the easy type, applied directly without going
    // through cardClick.
    private fun setDefaultLevel(){
        this.requireView().card_easy.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                io.workout.fitnessapp.R.color.colorPurple
            )
        )
        (((this.requireView().card_easy.getChildAt(0)) as ViewGroup).getChildAt(0) as TextView).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                io.workout.fitnessapp.R.color.colorWhite
            )
        )
        UserDataSource().activity = TYPE_MIDDLE_EXERCISE
    }

    // Clears all three cards, including the one about to be selected, so after a tap at most one
    // card is highlighted.
    private fun deselectGroupButtons() {
        var btn = this.requireView().card_easy
        deselectButton(btn)

        btn = this.requireView().card_medium
        deselectButton(btn)

        btn = this.requireView().card_hard
        deselectButton(btn)
    }

    // Assumes each card's first child is a ViewGroup whose first child is the label TextView; a
    // layout of another shape makes these casts throw ClassCastException.
    private fun selectButton(button: CardView) {
        button.setCardBackgroundColor(ContextCompat.getColor(requireContext(), io.workout.fitnessapp.R.color.colorPurple))
        (((button.getChildAt(0)) as ViewGroup).getChildAt(0) as TextView).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                io.workout.fitnessapp.R.color.colorWhite
            )
        )
    }

    // Reverses selectButton's colours: white card, black text, with the same child-layout
    // assumption.
    private fun deselectButton(button: CardView) {
        button.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                io.workout.fitnessapp.R.color.colorWhite
            )
        )
        (((button.getChildAt(0)) as ViewGroup).getChildAt(0) as TextView).setTextColor(
            ContextCompat.getColor(
                requireContext(),
                io.workout.fitnessapp.R.color.colorBlack
            )
        )
    }
}
