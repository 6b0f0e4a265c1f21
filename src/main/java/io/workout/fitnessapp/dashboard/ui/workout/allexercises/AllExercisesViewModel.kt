/*
 * Loads the exercise list from FitnessApi for the stored training value and publishes it through
 * LiveData, together with the distinct tag names found across all exercises. The request runs on
 * the io scheduler and its result is handled on the main thread. listState reports progress as 0
 * while loading, 1 after a successful fetchExercises and -1 on failure. Each subscription goes
 * into one CompositeDisposable, which is disposed when the view model is cleared.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class AllExercisesViewModel: ViewModel() {
    private val _tagList = MutableLiveData<List<String>>()
    private val _exerciseList = MutableLiveData<List<Exercise>>()
    private val _listState: MutableLiveData<Int?> = MutableLiveData<Int?>()
    /**
     * One API client is built for each view model instance.
     */
    private val api: FitnessApi = ApiClient.createApiClient().create(FitnessApi::class.java)
    private val disposables = CompositeDisposable()

    val tagList: LiveData<List<String>>
        get() = _tagList
    val exerciseList: LiveData<List<Exercise>>
        get() = _exerciseList

    val listState: LiveData<Int?>
        get() = _listState

    fun fetchExercises() {
        // Loading state is set before the request starts.
        _listState.postValue(0)
        // Requests the exercises for the value stored by UserDataSource().userTrain.
        api.getAllExercises(UserDataSource().userTrain)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { exercisesResponse ->

            var tags = arrayListOf<String>()
            // Gathers unique tag names in first-seen order: exercises tagged [legs, core] and
            // [core, arms] give [legs, core, arms].
            exercisesResponse.data.forEach {
                it.tags.forEach { tag->
                    if(!tags.contains(tag)) {
                        tags.add(tag)
                    }
                }

            }

            // Tags are posted before exercises, and the state becomes 1 only after both are
            // posted.
            _tagList.postValue(tags)
            _exerciseList.postValue(exercisesResponse.data)
            _listState.postValue(1)
        }, {
            // Any request or parsing error sets the state to -1, and the lists keep their previous
            // values.
            _listState.postValue(-1)
        }).also { disposables.add(it) }
    }

    /**
     * Requests the same exercise list again and replaces only the exercises. On success the tags
     * and listState are left unchanged.
     */
    fun searchQuery(query: String) {
        _listState.postValue(0)
        api.getAllExercises(UserDataSource().userTrain)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { exercisesResponse ->
                _exerciseList.postValue(exercisesResponse.data)
            }, {
                _listState.postValue(-1)
            }).also { disposables.add(it) }
    }

    override fun onCleared() {
        // Disposing cancels any request still running, so no callback posts values after the view
        // model is cleared.
        disposables.dispose()
        super.onCleared()
    }
}
