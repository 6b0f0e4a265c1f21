/*
 * Row of water: a volume under a numeric date.
 */
package io.workout.fitnessapp.dashboard.model.local.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "water")
class Water(

    @PrimaryKey var id: String,
    var volume: Int,
    var date: Long
)
