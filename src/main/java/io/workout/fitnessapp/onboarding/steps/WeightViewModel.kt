/*
 * Holds the weight step's LiveData and writes weights through UserDataSource, creating a new
 * UserDataSource for each read and write. initWeight posts the stored target weight, weight and
 * unit. The save methods store a value and post it, and setUserMetric only posts the unit.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.data.local.UserDataSource.Companion.UNIT_US
import io.workout.fitnessapp.utils.toKg

class WeightViewModel: ViewModel() {
    private val _realWeight = MutableLiveData<Int>()
    val realWeight: LiveData<Int>
        get() = _realWeight

    private val _bestWeight = MutableLiveData<Int>()
    val bestWeight: LiveData<Int>
        get() = _bestWeight

    private val _userMetric = MutableLiveData<String>()
    val userMetric: LiveData<String>
        get() = _userMetric

    fun saveBestWeight(bestWeight: Int) {
        // The stored unit decides the conversion: in pounds the target goes through toKg before
        // storing, while the unconverted value is posted.
        if(UserDataSource().userMetric == UNIT_US)
            UserDataSource().target_weight = bestWeight.toKg
        else
            UserDataSource().target_weight = bestWeight

        _bestWeight.postValue(bestWeight)
    }

    /**
     * Takes kg: the fragment converts a lbs picker value before calling this.
     */
    fun saveRealWeight(realWeight: Int) {
        UserDataSource().weight = realWeight

        _realWeight.postValue(realWeight)
    }

    fun initWeight() {
        // postValue hands each value to the main thread, so observers receive it after this call
        // returns, not during it.
        _bestWeight.postValue(UserDataSource().target_weight)
        _realWeight.postValue(UserDataSource().weight)
        _userMetric.postValue(UserDataSource().userMetric)
    }

    fun setUserMetric(metric: String) {
        _userMetric.postValue(metric)
    }
}
