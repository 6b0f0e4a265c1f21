/*
 * Drives the login screen: the sign-up, subscribe and login buttons each navigate elsewhere, and a
 * one-second countdown moves on by itself if no button is tapped first. The countdown is built in
 * onViewCreated but only started in onResume, and it is cancelled in onPause and onDestroyView. It
 * therefore runs only while the screen is resumed and restarts in full after each return. The
 * Google Fit options built here are checked when sign-up is tapped, to choose between the sync
 * step and the steps step.
 */
package io.workout.fitnessapp.onboarding.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.apphud.sdk.Apphud
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.steps.GoogleFitSyncFragment
import io.workout.fitnessapp.onboarding.steps.OnboardingStepsFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwoSubscribeFragment
import io.workout.fitnessapp.utils.globalEventTracker
import kotlinx.android.synthetic.main.fragment_login.view.*

class LoginFragment : Fragment() {
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asks for read access to step deltas, aggregated steps, weight summary and height, and
        // permission is checked against exactly this set.
        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
            .build()

        val account = GoogleSignIn.getAccountForExtension(
            requireContext(),
            fitnessOptions
        )

        view.btn_sign_up.setOnClickListener {
            // Without all four read permissions on this account the user is sent to
            // GoogleFitSyncFragment, otherwise straight to OnboardingStepsFragment.
            if (!GoogleSignIn.hasPermissions(
                    account,
                    fitnessOptions
                )
            ) {
                (activity as MainActivity).replaceFragment(GoogleFitSyncFragment())
            } else (activity as MainActivity).replaceFragment(OnboardingStepsFragment())
        }

        view.sub_second.setOnClickListener {
            (activity as MainActivity).replaceFragment(TwoSubscribeFragment())
        }

        view.btn_login.setOnClickListener {
            // Finishing the host activity after starting the dashboard keeps the back button from
            // returning to onboarding. Both calls do nothing if the fragment is detached.
            activity?.startActivity(Intent(activity, DashboardActivity::class.java))
            activity?.finish()
        }

        globalEventTracker("onboarding_screen_login", null)
        timer = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }
            // Active subscribers go to the dashboard and the host activity is finished, while
            // everyone else is sent to GoogleFitSyncFragment.
            override fun onFinish() {
                if (Apphud.hasActiveSubscription()) {
                    startActivity(Intent(requireActivity(), DashboardActivity::class.java))
                    activity?.finish()
                } else {
                    (requireActivity() as MainActivity).replaceFragment(GoogleFitSyncFragment())
                }
            }

        }
    }


    override fun onResume() {
        super.onResume()
        timer?.start()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
    }
}
