/*
 * Holds the chosen gender as LiveData, reading and writing it through UserDataSource so the
 * fragment only observes and forwards clicks.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class GenderViewModel : ViewModel() {
    private val currentGender = MutableLiveData<String>()

    val gender: LiveData<String> = currentGender

    /**
     * Stores first, then posts, so the observer shows the saved value.
     */
    fun saveUserGender(gender: String) {
        UserDataSource().gender = gender
        currentGender.postValue(gender)
    }

    fun initGender() {
        currentGender.postValue(UserDataSource().gender)
    }
}
