/*
 * Keeps the muscle-group selection in UserDataSource and sends the full list to observers through
 * userMuscle after every change and on initMuscleGroup.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class MuscleGroupViewModel : ViewModel() {
    private val _userMuscle = MutableLiveData<ArrayList<String>>()
    val userMuscle: LiveData<ArrayList<String>>
        get() = _userMuscle

    /**
     * Toggles the group. With a stored list of [legs], saveMuscle(legs) gives [] and
     * saveMuscle(press) gives [legs, press]. The result is written back and then read again for
     * posting.
     */
    fun saveMuscle(muscle: String) {
        val muscleGroup = UserDataSource().muscleGroup
        if (muscleGroup.contains(muscle)) {
            muscleGroup.remove(muscle)
        } else {
            muscleGroup.add(muscle)
        }
        UserDataSource().muscleGroup = muscleGroup
        _userMuscle.postValue(UserDataSource().muscleGroup)
    }

    fun initMuscleGroup() {
        _userMuscle.postValue(UserDataSource().muscleGroup)
    }
}
