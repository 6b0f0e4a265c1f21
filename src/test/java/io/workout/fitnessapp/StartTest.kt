package io.workout.fitnessapp

import android.content.Intent
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.IntroduceFragment
import io.workout.fitnessapp.onboarding.login.SplashFragment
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
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.onboarding_container)

    @Test
    fun launcherShowsTheSplashThenIntroducesANewUser() {
        val activity = launch()
        assertTrue(activity.screen() is SplashFragment)
        advance(1600)
        assertTrue(activity.screen() is IntroduceFragment)
    }

    @Test
    fun splashSendsASubscriberToTheDashboard() {
        subscribe()
        val activity = launch()
        advance(1600)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
