/*
 * Checks a name: null, empty or whitespace-only input posts false, and anything else posts true
 * and is stored as the first name in UserDataSource.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class UsernameViewModel : ViewModel() {

    private val _isNameGiven = MutableLiveData<Boolean>()
    val isNameGiven: LiveData<Boolean> get() = _isNameGiven

    fun saveUserName(name : String?){
        if(name.isNullOrEmpty() || name.isBlank()){
            _isNameGiven.postValue(false)
        }else{
            _isNameGiven.postValue(true)
            UserDataSource().firstName = name
        }
    }
}
