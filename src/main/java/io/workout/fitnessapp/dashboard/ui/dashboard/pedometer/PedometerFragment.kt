/*
 * Inflates the pedometer screen and wires its back and done buttons to the home destination
 * through the host DashboardActivity. No step data is read or kept here.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.pedometer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import kotlinx.android.synthetic.main.fragment_dashboard_pedometer.view.*

class PedometerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard_pedometer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.btn_pedometer_back.setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        }

        // Done navigates exactly like back; nothing on the screen is saved first.
        view.btn_pedometer_done.setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        }
    }
}
