/*
 * Holds four workout-player timers: pause, exercise, total training and preparation time. Each is
 * exposed read-only as LiveData and changed through its own post method. postValue can be called
 * from any thread and delivers the value on the main thread. If several values are posted before
 * delivery, observers may see only the last one.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Each LiveData has no value until its first post.
 */
class FlatExerciseViewModel : ViewModel() {
    private val _pauseTime: MutableLiveData<Long> = MutableLiveData()
    private val _exerciseTime: MutableLiveData<Long> = MutableLiveData()
    private val _commonTrainTime: MutableLiveData<Long> = MutableLiveData()
    private val _prepareTime: MutableLiveData<Long> = MutableLiveData()

    val commonTrainTime: LiveData<Long>
        get() = _commonTrainTime
    val exerciseTime: LiveData<Long>
        get() = _exerciseTime
    val pauseTime: LiveData<Long>
        get() = _pauseTime
    val prepareTime: LiveData<Long>
        get() = _prepareTime

    fun postPauseTime(value: Long) {
        _pauseTime.postValue(value)
    }

    fun postExerciseTime(value: Long) {
        _exerciseTime.postValue(value)
    }

    fun postCommonTime(value: Long) {
        _commonTrainTime.postValue(value)
    }

    fun postPrepareTime(value: Long) {
        _prepareTime.postValue(value)
    }
}
