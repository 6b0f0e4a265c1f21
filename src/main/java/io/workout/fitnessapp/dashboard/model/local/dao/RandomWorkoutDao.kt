/*
 * Room accessor for recommend_workout: insert, a live lookup by id and a one-shot read of every
 * row.
 */
package io.workout.fitnessapp.dashboard.model.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.workout.fitnessapp.dashboard.model.local.data.RecommendWorkout

@Dao
interface RandomWorkoutDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(workout: RecommendWorkout): Completable

    /**
     * The Flowable emits again on every change to the table, and emits nothing while no row
     * matches.
     */
    @Query("SELECT * FROM recommend_workout WHERE id = :id")
    fun getWorkoutById(id: Int): Flowable<RecommendWorkout>

    /**
     * Emits the whole list once, or an empty list when the table has no rows.
     */
    @Query("SELECT * FROM recommend_workout")
    fun getAllWorkouts(): Single<List<RecommendWorkout>>
}
