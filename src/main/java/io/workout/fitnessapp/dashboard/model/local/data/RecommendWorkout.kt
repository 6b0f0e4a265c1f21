/*
 * Row of recommend_workout holding an integer id, a label and the workout text.
 */
package io.workout.fitnessapp.dashboard.model.local.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recommend_workout")
data class RecommendWorkout (

    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "label") val label: String,
    @ColumnInfo(name = "workout") val workout: String
)
