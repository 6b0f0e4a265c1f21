/*
 * Loads the dashboard's workout data from FitnessApi and exposes it as read-only LiveData.
 * fetchWorkouts starts two independent requests on the IO scheduler and delivers results on the
 * main thread. It posts the recommendation list and the first workout of the user's program. Each
 * subscription is kept in a CompositeDisposable that onCleared disposes.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class WorkoutViewModel : ViewModel() {

    private val _recommendWorkouts = MutableLiveData<List<Workout>>()

    private val _currentWorkout = MutableLiveData<Workout>()

    val recommendWorkouts: LiveData<List<Workout>> = _recommendWorkouts
    val currentWorkout: LiveData<Workout> = _currentWorkout

    private val api = ApiClient.createApiClient().create(FitnessApi::class.java)
    private val disposables = CompositeDisposable()

    fun fetchWorkouts() {
        api.getRecommendWorkouts(5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                for (workout in it.data) {

                }

                it
            }
            .subscribe(
                {
                    _recommendWorkouts.postValue(it.data)
                },
                {
                }
            ).also { disposables.add(it) }

        // The program is looked up by the userTrain value stored locally; only its first workout
        // becomes the current workout.
        api.getWorkoutProgram(UserDataSource().userTrain)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _currentWorkout.postValue(it.data.workouts[0])
                },
                {

                }
            ).also { disposables.add(it) }
    }

    /**
     * Disposing cancels pending requests, so their callbacks no longer post to this cleared view
     * model.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

}
