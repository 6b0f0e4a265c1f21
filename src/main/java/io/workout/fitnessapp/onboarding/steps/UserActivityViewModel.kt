/*
 * Converts the activity level stored in UserDataSource as one of the TYPE_* strings into a seek
 * bar index from 0 to 4 and back, and exposes the current index as read-only LiveData.
 * initActivity loads the stored level, and saveUserActivity writes a new one and sends the index
 * to observers.
 */
package io.workout.fitnessapp.onboarding.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIN_EXERCISES

class UserActivityViewModel : ViewModel() {
    private val _userActivity = MutableLiveData<Int>()
    val userActivity: LiveData<Int> get() = _userActivity

    fun initActivity() {
        // A blank stored string gives -1, the marker for no choice yet. A non-blank string that
        // matches none of the five constants posts nothing, so the LiveData keeps no value and
        // observers are not called.
        if (UserDataSource().activity.isBlank()) {
            // nothing stored yet
            _userActivity.postValue(-1)
        } else {
            when (UserDataSource().activity) {
                TYPE_MIN_EXERCISES -> {
                    _userActivity.postValue(0)
                }
                TYPE_LIGHT_EXERCISE -> {
                    _userActivity.postValue(1)
                }
                TYPE_MIDDLE_EXERCISE -> {
                    _userActivity.postValue(2)
                }
                TYPE_INTENSE_EXERCISE -> {
                    _userActivity.postValue(3)
                }
                TYPE_HARD_EXERCISE -> {
                    _userActivity.postValue(4)
                }
            }
        }
    }

    /**
     * An index outside 0..4 leaves storage unchanged but is still posted, so observers see it. For
     * example, 2 stores TYPE_MIDDLE_EXERCISE and posts 2.
     */
    fun saveUserActivity(userActivity: Int) {
        when (userActivity) {
            0 -> {
                UserDataSource().activity = TYPE_MIN_EXERCISES
            }
            1 -> {
                UserDataSource().activity = TYPE_LIGHT_EXERCISE
            }
            2 -> {
                UserDataSource().activity = TYPE_MIDDLE_EXERCISE
            }
            3 -> {
                UserDataSource().activity = TYPE_INTENSE_EXERCISE
            }
            4 -> {
                UserDataSource().activity = TYPE_HARD_EXERCISE
            }
        }
        _userActivity.postValue(userActivity)
    }

}
