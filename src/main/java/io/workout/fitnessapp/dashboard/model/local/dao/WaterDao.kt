/*
 * Room accessor for the water table, where rows are read by date, by day or over a date range.
 */
package io.workout.fitnessapp.dashboard.model.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.workout.fitnessapp.dashboard.model.local.data.Water

@Dao
interface WaterDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(water: Water): Completable

    /**
     * This is a plain blocking call, and the builder does not allow main-thread queries, so call
     * it from a background thread.
     */
    @Query("UPDATE water SET volume = :volume WHERE date = :date")
    fun updateWaterByDate(volume: Int, date: String)

    @Query("SELECT * FROM water WHERE date = :date")
    fun getWaterByDate(date: String): Single<Water>

    /**
     * The Flowable keeps emitting after each change to the water table.
     */
    @Query("SELECT * FROM water WHERE date = :waterDate")
    fun getWaterHistoryPerDay(waterDate: String): Flowable<Water>

    /**
     * BETWEEN includes both ends, so rows dated exactly startDate or endDate are returned.
     */
    @Query("SELECT * FROM water WHERE date BETWEEN :startDate AND :endDate")
    fun getWaterPeriodByDate(startDate: Long , endDate: Long): Single<List<Water>>

}
