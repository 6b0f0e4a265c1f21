/*
 * Row of body_metrics: the measurements for one date, keyed by a string id.
 */
package io.workout.fitnessapp.dashboard.model.local.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "body_metrics")
data class BodyMetrics(
    @PrimaryKey val id: String,
    val date: String,
    var waist: Int,
    var hip: Int,
    var breast: Int,
    var weight: Int
)
