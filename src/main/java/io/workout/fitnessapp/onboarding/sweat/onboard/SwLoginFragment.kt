/*
 * Shows swipeable onboarding pages with a dot indicator and opens the registration screen when the
 * next card is tapped. onCreateView inflates the layout, and onViewCreated then finds the pager,
 * indicator and button in that inflated view and wires them together.
 */
package io.workout.fitnessapp.onboarding.sweat.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.sweat.LoginPageAdapter

import me.relex.circleindicator.CircleIndicator3

class SwLoginFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sw_onboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = requireView().findViewById<ViewPager2>(R.id.swipe_background)
        // The adapter is set before the indicator is bound, so the pager already has its pages
        // when the indicator attaches to it.
        viewPager.adapter = LoginPageAdapter()

        val indicator = requireView().findViewById<CircleIndicator3>(R.id.indicator)
        indicator.setViewPager(requireView().findViewById(R.id.swipe_background))

        val nextBtn = requireView().findViewById<CardView>(R.id.next_page)
        // The host activity must be MainActivity; any other host makes this cast throw a
        // ClassCastException on tap.
        nextBtn.setOnClickListener {
            (activity as MainActivity).replaceFragment(SwRegisterFragment())
        }
    }
}
