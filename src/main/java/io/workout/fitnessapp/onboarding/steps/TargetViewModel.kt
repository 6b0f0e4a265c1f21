/*
 * Holds the chosen goal: saveTarget writes it to a UserDataSource and posts it, initTarget posts
 * the stored one, and observers of target get each posted value.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class TargetViewModel : ViewModel() {
    private val userTarget = MutableLiveData<String>()
    val target: LiveData<String> get() = userTarget

    fun saveTarget(target: String) {
        UserDataSource().target = target
        userTarget.postValue(target)
    }

    fun initTarget() {
        userTarget.postValue(UserDataSource().target)
    }

}
