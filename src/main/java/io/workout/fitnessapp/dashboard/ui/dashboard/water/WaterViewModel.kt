/*
 * Keeps today's water intake and reports it to the UI through a single LiveData of WaterResult,
 * where each result holds a Water record (or null) and a status tag. Every method reads or writes
 * the local database on the io scheduler and delivers its result on the main thread. A save posts
 * CLOSE_WATER with the saved volume, or ERROR_WATER on failure. A read posts UPDATE_WATER. Reads
 * and writes both key rows by startOfDay of the current time as a string, so a read finds only a
 * row saved on the same day.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.water

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.dashboard.model.local.data.Water
import io.workout.fitnessapp.utils.startOfDay
import java.text.SimpleDateFormat
import java.util.Calendar

class WaterViewModel : ViewModel() {

    /**
     * Status tags carried in WaterResult so the observer can tell a finished save, a refreshed
     * reading and a failed save apart.
     */
    companion object {
        val CLOSE_WATER = "cls_water"
        val UPDATE_WATER = "upd_water"
        val ERROR_WATER = "err_water"
    }

    /**
     * The only writable holder; outside code sees it read-only through water.
     */
    private val currentWater = MutableLiveData<WaterResult>()

    val water: LiveData<WaterResult>
        get() = currentWater

    /**
     * Stores the volume under today's day key (dd-MM-yyyy), dated by the start of the day that the
     * reads match; a later save on the same day replaces the volume.
     */
    fun saveUserWaterVolume(volume: Int) {
        // One instant feeds the insert and the update, so a save near midnight cannot split
        // across two days.
        val now = Calendar.getInstance().time
        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
            .waterDao()
            .insert(
                Water(
                    SimpleDateFormat("dd-MM-yyyy").format(
                        now
                    ),
                    volume,
                    startOfDay(now)
                )
            )
            // IGNORE keeps an earlier row of the same day, so the volume is then written over it.
            .andThen(Completable.fromAction { EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
                .waterDao().updateWaterByDate(volume, startOfDay(now).toString()) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                // Only the volume in this record matters; the empty day key and 0L date are
                // placeholders for the observer.
                currentWater.postValue(
                    WaterResult(
                        Water("", volume, 0L),
                        CLOSE_WATER
                    )
                )
            }, Consumer {
                // A failed insert or update posts no record at all.
                currentWater.postValue(WaterResult(null, ERROR_WATER))
            })
    }

    /**
     * On error this posts a null record under UPDATE_WATER, so observers must handle a missing
     * value as well as a real one.
     */
    fun fetchCurrentWaterLevel() {
        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
            .waterDao()
            .getWaterHistoryPerDay(
                startOfDay(
                    Calendar.getInstance().time
                ).toString()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    currentWater.postValue(
                        WaterResult(
                            it,
                            UPDATE_WATER
                        )
                    )
                },
                Consumer {
                    currentWater.postValue(
                        WaterResult(
                            null,
                            UPDATE_WATER
                        )
                    )
                })
    }

    /**
     * Unlike fetchCurrentWaterLevel, a failed lookup here still gives observers a usable record
     * holding zero volume.
     */
    fun updateWater() {
        // The same instant builds the lookup key and the fallback record, so both refer to the
        // same day; the fallback is dated by this exact time, not by startOfDay.
        val now = Calendar.getInstance().time
        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())
            .waterDao()
            .getWaterByDate(
                startOfDay(
                    now
                ).toString()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    currentWater.postValue(
                        WaterResult(
                            it,
                            UPDATE_WATER
                        )
                    )
                },
                Consumer {
                    // No entry for today yet: report an empty record
                    currentWater.postValue(
                        WaterResult(
                            Water(SimpleDateFormat("dd-MM-yyyy").format(
                                    now
                                ), 0, now.time),
                            UPDATE_WATER
                        )
                    )
                })
    }
}
