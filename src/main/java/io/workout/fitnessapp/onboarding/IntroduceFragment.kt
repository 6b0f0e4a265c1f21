/*
 * Intro onboarding screen. Once the view exists, the about block slides up, and when that
 * animation ends the start button fades in from invisible. Tapping start asks Apphud for an active
 * subscription. If there is one, it opens DashboardActivity and finishes the host; if not, it
 * moves the host MainActivity to GoogleFitSyncFragment. Each remaining button jumps straight to
 * one screen. Every fragment swap casts the host to MainActivity, so this fragment only works
 * inside that activity.
 */
package io.workout.fitnessapp.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.apphud.sdk.Apphud

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.jil.IntroduceJilVideoFragment
import io.workout.fitnessapp.onboarding.steps.BirthdayFragment
import io.workout.fitnessapp.onboarding.steps.GoogleFitSyncFragment
import io.workout.fitnessapp.onboarding.steps.SubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.FifthSubscribeFragment
import io.workout.fitnessapp.onboarding.sweat.SwLoginActivity
import io.workout.fitnessapp.onboarding.sweat.onboard.SwLoginFragment
import io.workout.fitnessapp.utils.px

class IntroduceFragment:Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_introduce, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts fully transparent so the later fade has something to reveal; a transparent view
        // still receives clicks, so the button can be tapped before it appears.
        requireView()
            .findViewById<CardView>(R.id.btn_start)
            .alpha = 0f

        // Moves the about block up by 100.px (negative translationY) over 750 ms at constant
        // speed.
        requireView()
            .findViewById<LinearLayout>(R.id.about_view)
            .animate()
            .setDuration(750)
            .setInterpolator(LinearInterpolator())
            .translationY(-100.px.toFloat())
            .setListener(
                object : AnimatorListenerAdapter() {
                    // Runs only after the slide finishes, so the start button fades to full
                    // opacity over 500 ms once the about block has settled.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Uses the captured view rather than requireView(), which throws if the
                        // fragment's view is gone by the time the animation ends.
                        view
                            .findViewById<CardView>(R.id.btn_start)
                            .animate()
                            .setInterpolator(LinearInterpolator())
                            .alphaBy(0f)
                            .alpha(1f)
                            .setDuration(500)
                    }
                }
            )

        requireView()
            .findViewById<CardView>(R.id.btn_start)
            .setOnClickListener {
                // The subscription state is read at tap time, so it reflects whatever Apphud
                // reports at that moment.
                if (Apphud.hasActiveSubscription()) {
                    startActivity(Intent(requireActivity(), DashboardActivity::class.java))
                    // Finishing the host means pressing back from the dashboard does not return to
                    // onboarding.
                    activity?.finish()
                } else {
                    (requireActivity() as MainActivity).replaceFragment(GoogleFitSyncFragment())
                }
            }
        //only for debug
        requireView()
            .findViewById<Button>(R.id.btn_debug_fifth_subscribe_scr)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(FifthSubscribeFragment())
            }
        // Skips the subscription check and goes straight to the dashboard, finishing the host just
        // as the subscribed path does.
        requireView()
            .findViewById<Button>(R.id.btn_debug_dashboard)
            .setOnClickListener {
                startActivity(Intent(requireActivity(), DashboardActivity::class.java))
                activity?.finish()
            }
        // These three use named listener classes that hold this fragment and resolve the activity
        // only when clicked.
        requireView()
            .findViewById<Button>(R.id.btn_debug_tenth_subscribe)
            .setOnClickListener(TenthSubscribeClickListener(this))
        requireView()
            .findViewById<Button>(R.id.btn_debug_twelve_subscribe)
            .setOnClickListener(TwelveSubscribeClickListener(this))
        requireView()
            .findViewById<Button>(R.id.btn_debug_thirteen_subscribe)
            .setOnClickListener(ThirteenSubscribeClickListener(this))
        requireView()
            .findViewById<Button>(R.id.btn_debug_jil_video)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(IntroduceJilVideoFragment())
            }
        requireView()
            .findViewById<Button>(R.id.btn_debug_sweat)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(SwLoginFragment())
            }
        // Unlike the dashboard buttons, this starts an activity without finishing the current one,
        // so back returns here.
        requireView()
            .findViewById<Button>(R.id.btn_debug_sweat_activity)
            .setOnClickListener {
                startActivity(Intent(requireActivity(), SwLoginActivity::class.java))
            }
        requireView()
            .findViewById<Button>(R.id.btn_debug_birthday)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(BirthdayFragment())
            }
        requireView()
            .findViewById<Button>(R.id.btn_debug_food_list)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(FoodListFragment())
            }
        requireView()
            .findViewById<Button>(R.id.btn_debug_reminder)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(ReminderFragment())
            }
        requireView()
            .findViewById<Button>(R.id.btn_debug_subscribe)
            .setOnClickListener {
                (requireActivity() as MainActivity).replaceFragment(SubscribeFragment())
            }
    }

    override fun onResume() {
        super.onResume()
    }

}
