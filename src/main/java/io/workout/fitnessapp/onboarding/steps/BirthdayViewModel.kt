/*
 * Bridges the birthday step to UserDataSource: saving writes the date to storage and posts it, and
 * initBday posts the stored one.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

import java.util.Date

class BirthdayViewModel : ViewModel() {

    private val _birthday = MutableLiveData<Date>()

    val birthday: LiveData<Date>
        get() = _birthday

    fun saveUserBirthday(birthday: Date) {
        UserDataSource().birthday = birthday
        _birthday.postValue(birthday)
    }

    fun initBday() {
        // May post null when no birthday is stored, which the fragment treats as nothing picked
        // yet.
        _birthday.postValue(UserDataSource().birthday)
    }
}
