/*
 * Loads the home dashboard's data and exposes it as read-only LiveData: today's water volume and
 * whether a body measurement exists come from the local database, while recommended workouts and
 * articles come from the network API. Each load subscribes on the io scheduler, hops to the main
 * thread and posts either its result or a fallback on error (0, false or an empty list).
 * fetchEveryDayMetrics starts all four loads; the two network loads can also be called alone.
 * Every subscription goes into one CompositeDisposable, which onCleared disposes.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.Article
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.utils.startOfDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class HomeViewModel : ViewModel() {

    private val _water = MutableLiveData<Int>()
    private val _workouts = MutableLiveData<List<Workout>>()
    private val _articles = MutableLiveData<List<Article>>()
    private val _measurement = MutableLiveData<Boolean>()
    /**
     * Holds every subscription started by this model so that onCleared can stop them all at once.
     */
    private val disposables = CompositeDisposable()

    val water: LiveData<Int>
        get() = _water

    val workouts: LiveData<List<Workout>>
        get() = _workouts

    val articles: LiveData<List<Article>>
        get() = _articles

    val measurement: LiveData<Boolean>
        get() = _measurement

    /**
     * The water lookup keys on the start of today, as a save stores it. The measurement lookup keys
     * on today's date formatted as zero-padded day-month-year, so its keys must use that pattern.
     */
    fun fetchEveryDayMetrics() {
        val cal = Calendar.getInstance()
        // The date is taken once, so both lookups key on the same instant even if midnight passes
        // between them.
        val date = cal.time

        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
            .waterDao().getWaterByDate(startOfDay(date).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { water ->
                    _water.postValue(water.volume)
                },
                {
                    // On error, the water observer is shown zero volume instead of keeping its
                    // previous value.
                    _water.postValue(0)
                }
            ).also { disposables.add(it) }

        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
            .bodyMetricsDao().getBodyMetricsByDate(SimpleDateFormat("dd-MM-yyyy").format(date))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The record itself is ignored: an emission only means that a measurement
                    // exists for today.
                    _measurement.postValue(true)
                },
                {
                    _measurement.postValue(false)
                }
            ).also { disposables.add(it) }

        fetchRecommendWorkouts()
        fetchArticles()
    }

    fun fetchRecommendWorkouts() {
        // A new client and API instance is built on each call. The delay emits on RxJava's
        // computation scheduler by default, after the main-thread hop, so the callbacks run off
        // the main thread and rely on postValue.
        ApiClient.createApiClient()
            .create(FitnessApi::class.java)
            .getRecommendWorkouts(4)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .delay(3000L, TimeUnit.MILLISECONDS)
            .subscribe(
                { workouts ->
                    _workouts.postValue(workouts.data)
                },
                {
                    // A failed request leaves the observers with an empty list rather than no
                    // value.
                    _workouts.postValue(emptyList())
                }
            ).also { disposables.add(it) }
    }

    fun fetchArticles() {
        // Unlike the workouts request, this one has no count argument and no delay.
        ApiClient.createApiClient()
            .create(FitnessApi::class.java)
            .getArticles()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { articles ->
                    _articles.postValue(articles.data)
                },
                {
                    _articles.postValue(emptyList())
                }
            ).also { disposables.add(it) }
    }

    /** The screen is gone for good: its lookups and the workouts' delay stop with it. */
    override fun onCleared() {
        // Disposing here stops pending lookups from posting into a cleared model.
        disposables.dispose()
        super.onCleared()
    }
}
