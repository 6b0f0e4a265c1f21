/*
 * A tap on the health-data card first secures the ACTIVITY_RECOGNITION runtime permission where
 * needed. It then checks whether the Google account already holds the Fit read scopes, and either
 * advances or opens the consent screen. The two asynchronous answers come back in
 * onRequestPermissionsResult and onActivityResult, matched by their request codes, and each
 * continues the same chain. A denial or cancellation leaves the user on this screen to retry or
 * skip.
 */
package io.workout.fitnessapp.onboarding.steps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.GOOGLE_FIT_PERMISSIONS_ACTIVITY_RECOGNITION
import io.workout.fitnessapp.utils.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE
import io.workout.fitnessapp.utils.globalEventTracker

/**
 * Onboarding step that gets activity recognition and Google Fit read access, then moves on to
 * OnboardingStepsFragment. Skipping goes there too.
 */
open class GoogleFitSyncFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_google_fit_sync, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val skipSyncText = view.findViewById<TextView>(R.id.tv_skip_sync)
        // Skipping bypasses both permission requests entirely.
        skipSyncText.setOnClickListener {
            nextStep()
        }

        val googleFitButton = view.findViewById<CardView>(R.id.btn_health_data)
        googleFitButton.setOnClickListener {
            // ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q). On older
            // versions it is granted at install, so the click goes straight to the Fit request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                    processFitAuth()
                } else {
                    requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), GOOGLE_FIT_PERMISSIONS_ACTIVITY_RECOGNITION)
                }
            } else processFitAuth()
        }
        globalEventTracker("onboarding_screen_google_fit_sync", null)
    }

    /**
     * Only the activity-recognition request code is handled. grantResults is empty when the
     * request is interrupted, so the size check comes before indexing.
     */
    override fun onRequestPermissionsResult(requestCode : Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == GOOGLE_FIT_PERMISSIONS_ACTIVITY_RECOGNITION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processFitAuth()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.onboarding_step_gfit_activity_recognition_error),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun processFitAuth() {
        // Read-only access to step count deltas, their aggregate, the weight summary and height.
        // The same options object is passed to both the account lookup and the permission check,
        // so both refer to the same scopes.
        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
            .build()

        val googleAccount = GoogleSignIn.getAccountForExtension(requireContext(),
            fitnessOptions
        )
        // When every scope is already granted, no dialog is shown and the step advances at once;
        // otherwise the consent screen's answer arrives in onActivityResult.
        if (!GoogleSignIn.hasPermissions(googleAccount, fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                googleAccount, fitnessOptions)
        } else {
            nextStep()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful Fit consent advances; a cancelled dialog returns another result code
        // and leaves the screen in place.
        if (resultCode == Activity.RESULT_OK && requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            nextStep()
        }
    }

    /**
     * Where a skip and a grant lead: the questionnaire.
     */
    open fun nextStep() {
        (activity as MainActivity).replaceFragment(OnboardingStepsFragment())
    }
}
