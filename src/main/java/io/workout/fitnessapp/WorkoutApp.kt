package io.workout.fitnessapp

import android.app.Application
import android.content.Context

class WorkoutApp : Application() {

    companion object {
        private lateinit var instance: WorkoutApp

        fun applicationContext(): Context = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
