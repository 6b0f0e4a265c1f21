/*
 * Activity that only sets fragment_sw_onboard as its content view and wires up no adapters or
 * listeners itself.
 */
package io.workout.fitnessapp.onboarding.sweat

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.workout.fitnessapp.R

class SwLoginActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_sw_onboard)
    }
}
