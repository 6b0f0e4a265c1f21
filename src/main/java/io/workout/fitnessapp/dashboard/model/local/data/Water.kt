package io.workout.fitnessapp.dashboard.model.local.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A plain class, not a data class, so equality is by reference. id and date both hold the day key
 * (dd-MM-yyyy) that the DAO's queries match against date.
 */
@Entity(tableName = "water")
class Water(

    @PrimaryKey var id: String,
    var volume: Int,
    var date: String
)
