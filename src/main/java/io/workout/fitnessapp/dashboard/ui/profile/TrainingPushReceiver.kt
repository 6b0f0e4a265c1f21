/*
 * Turns the reminder alarm broadcast into a notification. onReceive first makes sure the
 * notification channel exists, then posts a notification whose tap opens DashboardActivity in a
 * fresh task. Both steps use the application context, not the context passed to onReceive. The
 * channel id given to the builder must match the one registered in createNotificationChannel.
 */
package io.workout.fitnessapp.dashboard.ui.profile

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.DashboardActivity

class TrainingPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("eeee", "push")
        // On API 26 and up a notification on an unregistered channel is not shown, so the channel
        // is created first. Creating it again with the same id on later broadcasts only updates
        // its name.
        createNotificationChannel()
        sendNotification()
    }
    
    private fun sendNotification() {
        val intent = Intent(WorkoutApp.applicationContext(), DashboardActivity::class.java).apply {
            // NEW_TASK lets the activity start from outside an activity, and CLEAR_TASK drops the
            // existing task so the dashboard becomes its only screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(WorkoutApp.applicationContext(), 0, intent, 0)


        val builder = NotificationCompat.Builder(WorkoutApp.applicationContext(), "kek")
            .setSmallIcon(R.drawable.ic_launcher_background)
            .setContentTitle("yo")
            .setContentText("workout!!!1")
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // The notification id is fixed, so each new reminder replaces the previous notification
        // instead of adding one.
        with(NotificationManagerCompat.from(WorkoutApp.applicationContext())) {
            // notificationId is a unique int for each notification that you must define
            notify(1337, builder.build())
        }
    }
    
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "kek"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("kek", name, importance)
            // Register the channel with the system
            val notificationManager: NotificationManager =
                WorkoutApp.applicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
