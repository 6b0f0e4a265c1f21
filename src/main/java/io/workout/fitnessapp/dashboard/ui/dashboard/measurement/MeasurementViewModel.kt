/*
 * Empty ViewModel for the measurement screen, with no state or behaviour.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.measurement

import androidx.lifecycle.ViewModel

class MeasurementViewModel : ViewModel()
