package io.workout.fitnessapp.onboarding

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.steps.OnboardingStepsFragment

class IntroActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        supportActionBar?.hide()
        replaceFragment(OnboardingStepsFragment())
    }

    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.onboarding_container, fragment).commitNow()
    }

}
