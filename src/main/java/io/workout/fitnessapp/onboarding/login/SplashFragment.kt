/*
 * Shows the splash screen and logs launch events to AppsFlyer. After 1.5 seconds it opens the
 * dashboard for users with an active subscription or purchase, and IntroduceFragment for everyone
 * else. The timer is created anew in each onResume and cancelled in onPause, so leaving early
 * stops the navigation and returning waits the full 1.5 seconds again.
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
import com.appsflyer.AppsFlyerLib
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.IntroduceFragment
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class SplashFragment : Fragment() {
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppsFlyerLib.getInstance().trackEvent(requireContext(), "app_launch_all_time", mutableMapOf())
        // app_launch is sent only while isFirstLaunch reads false, and the flag is set to true
        // straight after.
        if (!UserDataSource().isFirstLaunch) {
            AppsFlyerLib.getInstance().trackEvent(requireContext(), "app_launch", mutableMapOf())
            UserDataSource().isFirstLaunch = true
        }
    }

    override fun onResume() {
        super.onResume()
        timer = object : CountDownTimer(1500, 500) {
            override fun onTick(p0: Long) {
            }

            override fun onFinish() {
                // The purchase check looks up the offer's first price in subsList and passes that
                // entry's sku, or an empty string when there is no entry.
                if (Apphud.hasActiveSubscription() || Apphud.isNonRenewingPurchaseActive(
                        UserDataSource().subsList[(UserDataSource().userLocalOffer.prices[0])]?.sku ?: ""
                    )
                ) {
                    startActivity(Intent(requireActivity(), DashboardActivity::class.java))
                    activity?.finish()
                } else {
                    (requireActivity() as MainActivity).replaceFragment(IntroduceFragment())
                }
            }

        }.start()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }
}
