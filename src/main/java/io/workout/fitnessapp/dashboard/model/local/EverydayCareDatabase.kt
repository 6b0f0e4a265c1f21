/*
 * Room database holding the water and body metrics tables, reached through one lazily built
 * instance per process. The first getInstance call builds it under a lock, and every later call
 * returns the same object, from which callers get the DAOs.
 */
package io.workout.fitnessapp.dashboard.model.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import io.workout.fitnessapp.dashboard.model.local.dao.BodyMetricsDao
import io.workout.fitnessapp.dashboard.model.local.dao.WaterDao
import io.workout.fitnessapp.dashboard.model.local.data.BodyMetrics
import io.workout.fitnessapp.dashboard.model.local.data.Water

@Database(entities = [
    Water::class ,
    BodyMetrics::class
                     ] , version = 1)
abstract class EverydayCareDatabase : RoomDatabase(){
    abstract fun waterDao(): WaterDao
    abstract fun bodyMetricsDao(): BodyMetricsDao

    companion object {
        @Volatile
        private var INSTANCE: EverydayCareDatabase? = null

        fun getInstance(context: Context): EverydayCareDatabase {
            // The outer check skips the lock once the instance exists. The inner check stops a
            // thread that waited on the lock from building a second database.
            INSTANCE ?: synchronized(this){
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): EverydayCareDatabase {
            // Using the application context keeps the long-lived database from holding on to an
            // Activity.
            return Room.databaseBuilder(context.applicationContext,
                EverydayCareDatabase::class.java , "everydaycare.db")
                .build()
        }

    }

}
