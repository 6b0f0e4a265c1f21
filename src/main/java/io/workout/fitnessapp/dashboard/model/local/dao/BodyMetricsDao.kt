/*
 * Room accessor for body_metrics: inserts run as Completable, and lookups by date as Single.
 */
package io.workout.fitnessapp.dashboard.model.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Single
import io.workout.fitnessapp.dashboard.model.local.data.BodyMetrics

@Dao
interface BodyMetricsDao {

    /**
     * With IGNORE, a row whose id already exists is left unchanged and the insert still completes.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(body: BodyMetrics): Completable

    @Query("SELECT * FROM body_metrics WHERE date = :date")
    fun getBodyMetricsByDate(date: String): Single<BodyMetrics>
}
