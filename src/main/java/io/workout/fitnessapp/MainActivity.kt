/*
 * Hosts the onboarding screens: it hides the action bar, shows SplashFragment first, and swaps
 * each later screen into onboarding_container through replaceFragment.
 */
package io.workout.fitnessapp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.workout.fitnessapp.onboarding.login.SplashFragment

class MainActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        supportActionBar?.hide()
        replaceFragment(SplashFragment())
    }

    fun replaceFragment(fragment: Fragment) {
        // commitNow attaches the new fragment before returning, so it must not be called while the
        // fragment manager is already running a transaction.
        supportFragmentManager.beginTransaction().replace(R.id.onboarding_container, fragment).commitNow()
    }

}
