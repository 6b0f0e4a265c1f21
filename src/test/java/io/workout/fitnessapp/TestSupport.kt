package io.workout.fitnessapp

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The stand-in server, started once and set as the app's API, offer-config and SDK host. */
fun standIn(): StandInServer = StandInServer.start()

/** Runs the main looper, so that background work can post back, until the condition holds. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("not reached within $timeoutMs ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Advances the main looper's clock, running the timers due on the way. */
fun advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
