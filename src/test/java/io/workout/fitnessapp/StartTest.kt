/*
 * Checks the launch route of a paying user. The launcher entry must be MainActivity, and after the
 * splash delay that activity starts DashboardActivity and finishes. tearDown empties the store so
 * the subscription does not carry over into later tests.
 */
package io.workout.fitnessapp

import android.content.Intent
import io.workout.fitnessapp.dashboard.DashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = resetStore()

    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Fails early if the manifest's launcher entry points anywhere else.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun splashSendsASubscriberToTheDashboard() {
        subscribe()
        val activity = launch()
        // 1600 ms of looper time lets the splash's delayed routing run.
        advance(1600)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
