/*
 * Holds the target-weight step state in LiveData and writes picked values through to
 * UserDataSource, which the fragment later reads back directly. Values go out with postValue, so
 * observers receive them later on the main thread, not during the call.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.toKg

class BestWeightViewModel : ViewModel() {
    private val _realWeight = MutableLiveData<Int>()
    private val _bestWeight= MutableLiveData<Int>()
    private val _userMetric = MutableLiveData<String>()

    val bestWeight: LiveData<Int>
        get() = _bestWeight

    val userMetric: LiveData<String>
        get() = _userMetric

    /**
     * Takes kg: the fragment converts a lbs picker value before calling this.
     */
    fun saveBestWeight(bestWeight: Int) {
        UserDataSource().target_weight =  bestWeight
        _bestWeight.postValue(bestWeight)
    }

    /**
     * Converts to kg when the stored unit is US, but posts the unconverted value; nothing shown
     * here observes _realWeight.
     */
    fun saveRealWeight(realWeight: Int) {
        if (UserDataSource().userMetric == UserDataSource.UNIT_US) {
            UserDataSource().weight =  realWeight.toKg
        } else {
            UserDataSource().weight =  realWeight
        }
        _realWeight.postValue(realWeight)
    }

    fun initWeight() {
        _bestWeight.postValue(UserDataSource().target_weight)
        _userMetric.postValue(UserDataSource().userMetric)
    }

    /**
     * Only posts the unit for observers; it does not write it to UserDataSource here.
     */
    fun setUserMetric(metric: String) {
        _userMetric.postValue(metric)
    }


}
