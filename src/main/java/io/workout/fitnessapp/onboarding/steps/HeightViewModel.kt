/*
 * Holds the height step's height and unit as LiveData, writing height changes to UserDataSource
 * before posting them to observers.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class HeightViewModel() : ViewModel() {

    private val _height = MutableLiveData<Int>()
    private val _userMetric = MutableLiveData<String>()

    val height : LiveData<Int> get() = _height
    val userMetric : LiveData<String> get() = _userMetric

    /**
     * Storing first means a later UserDataSource read, as the unit observer does, already sees
     * this height.
     */
    fun saveUserHeight(height:Int){
        UserDataSource().height = height
        _height.postValue(height)
    }

    /**
     * Both values come from fresh UserDataSource instances.
     */
    fun initHeight(){
        _height.postValue(UserDataSource().height)
        _userMetric.postValue(UserDataSource().userMetric)
    }

    fun setUserMetric(metric:String){
        _userMetric.postValue(metric)
    }

}
