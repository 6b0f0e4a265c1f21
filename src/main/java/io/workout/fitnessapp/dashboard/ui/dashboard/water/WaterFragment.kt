/*
 * Lets the user count water intake in 200 ml mugs and save the total. The count lives in
 * waterCounter, and a progress bar with a maximum of 2000 mirrors it. WaterViewModel loads the
 * stored volume and reports through its water LiveData, whose message chooses between closing, an
 * error toast or refreshing the counter and bar. The increase and decrease buttons change the
 * counter and bar locally, and only the save button passes the counter to the view model.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.water

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import kotlinx.android.synthetic.main.fragment_water.view.*

class WaterFragment : Fragment() {
    private val MUG_VOLUME = 200
    private val MAX_WATER_LEVEL = 2000
    private lateinit var viewModel: WaterViewModel

    private var waterCounter = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Calling the factory's create directly builds a new WaterViewModel on each view creation
        // instead of reusing one from a ViewModelStore; a missing activity or application throws.
        activity?.application?.let {
            viewModel =
                ViewModelProvider.AndroidViewModelFactory.getInstance(it).create(
                    WaterViewModel::class.java
                )
        } ?: throw NullPointerException()

        return inflater.inflate(R.layout.fragment_water, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view.progress_water) {
            max = MAX_WATER_LEVEL
        }

        // Shows 0 until the stored volume arrives through the observer.
        updateMugCount()

        viewModel.updateWater()
        viewModel.water.observe(viewLifecycleOwner, Observer {
            when (it.message) {
                WaterViewModel.CLOSE_WATER -> (activity as DashboardActivity).navigateTo(R.id.navigation_home)
                // An error leaves the current count and bar unchanged and tells the user.
                WaterViewModel.ERROR_WATER -> {
                    Toast.makeText(requireContext(), R.string.water_cant_save, Toast.LENGTH_SHORT).show()
                }
                WaterViewModel.UPDATE_WATER -> {
                    // With no stored record, both the bar and the counter reset to zero.
                    if(it.water != null) {
                        view.progress_water.progress = it.water.volume
                        waterCounter = it.water.volume
                    } else {
                        view.progress_water.progress = 0
                        waterCounter = 0
                    }
                    updateMugCount()
                }
            }
        })


        view.btn_water_back.setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        }

        // Above 2000 the bar is already pinned at its maximum, so only the counter drops: from
        // 2200, one tap leaves the bar at 2000 and the counter at 2000.
        view.btn_water_decrease.setOnClickListener {
            if (waterCounter != 0 && waterCounter > 0) {
                if (waterCounter <= MAX_WATER_LEVEL) {
                    view.progress_water.progress -= MUG_VOLUME
                }

                waterCounter -= MUG_VOLUME
            }

            updateMugCount()
        }

        view.btn_water_increase.setOnClickListener {
            // The counter stops at 5000, 25 taps from zero, while the bar stops at 2000 because a
            // ProgressBar clamps progress to its max.
            if (waterCounter < 5000) {
                waterCounter += MUG_VOLUME

                view.progress_water.progress += MUG_VOLUME
                updateMugCount()
            }
        }

        view.btn_save_water_result.setOnClickListener {
            viewModel.saveUserWaterVolume(waterCounter)
        }
    }

    fun updateMugCount() {
        this.view?.tv_water_progress?.text = getString(R.string.water_text_progress, waterCounter)
        // The glass count uses integer division, so a loaded 900 ml shows as 4 glass.
        this.view?.tv_water_glass?.text = "${waterCounter / MUG_VOLUME} glass $waterCounter ml"
    }
}
