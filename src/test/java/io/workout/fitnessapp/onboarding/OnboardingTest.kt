/*
 * Walks MainActivity's onboarding under Robolectric: the splash, the introduction, the Google Fit
 * step, the login screen, the eight-page questionnaire, the preparing step, the ready plan and the
 * paywalls. Helpers find the fragment in the onboarding container, click only enabled views, read
 * the pager's visible page and imitate picker scrolls and horizontal flings, idling the main
 * looper afterwards so posted work runs. Answers land in UserDataSource, which tests read back and
 * also preset before launching. standIn() runs before each test and its requests() expose the
 * posted plan body, while resetStore() runs after each test. Timed steps are driven with advance,
 * and asynchronous work is awaited with waitUntil.
 */
package io.workout.fitnessapp.onboarding

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.shawnlin.numberpicker.NumberPicker
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.advance
import io.workout.fitnessapp.buyOnce
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.data.model.LocalSubscriptionData
import io.workout.fitnessapp.onboarding.login.LoginFragment
import io.workout.fitnessapp.onboarding.steps.BestWeightViewModel
import io.workout.fitnessapp.onboarding.steps.GoogleFitSyncFragment
import io.workout.fitnessapp.onboarding.steps.OnboardingStepsFragment
import io.workout.fitnessapp.onboarding.steps.PrepareFragment
import io.workout.fitnessapp.onboarding.subscriptions.DefaultSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwoSubscribeFragment
import io.workout.fitnessapp.resetStore
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.subscribe
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.toKg
import io.workout.fitnessapp.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() {
        standIn()
    }

    @After
    fun tearDown() = resetStore()

    /**
     * ACTION_MAIN launches the app as the launcher would, and setup() brings the activity through
     * create, start and resume.
     */
    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()

    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.onboarding_container)

    private fun MainActivity.click(id: Int) {
        // Fails with the view's resource name when it is disabled, so a blocked step shows which
        // button was off.
        assertTrue("view ${resources.getResourceEntryName(id)} enabled", findViewById<View>(id).isEnabled)
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The questionnaire's visible page. */
    private fun MainActivity.page(): View {
        val pager = findViewById<ViewPager2>(R.id.pager)
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // the position, so this finds the current page's view.
        return supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView()
    }

    /** Scrolls a picker to a value as a user's fling does: the value lands and the listener hears it. */
    private fun NumberPicker.scrollTo(value: Int) {
        // Reflection reaches the picker's private setter; the true argument is what lets the
        // listener hear the value, and the call throws if the method is not found.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(this, value, true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.next() {
        // The page's next button must be enabled; 600 ms lets the pager settle on the following
        // page.
        page().findViewById<View>(R.id.btn_next_step).also { assertTrue(it.isEnabled) }.performClick()
        advance(600)
    }

    @Test
    fun newUserAnswersTheQuestionnaireAndReachesTheOffersPaywall() {
        // Requests are counted before launch so that define() sees only this run's.
        val earlier = standIn().requests().size
        val activity = launch()
        // 1600 ms lets the splash hand over to the introduction.
        advance(1600)
        activity.click(R.id.btn_start)
        assertTrue(activity.screen() is GoogleFitSyncFragment)
        activity.click(R.id.tv_skip_sync)
        assertTrue(activity.screen() is OnboardingStepsFragment)
        advance(100)

        val progress = activity.findViewById<TextView>(R.id.tv_intro_progress)
        assertEquals("1/8", progress.text.toString())
        val save = activity.findViewById<View>(R.id.btn_save_name)
        // A name of only spaces keeps save disabled.
        activity.findViewById<EditText>(R.id.edit_username).setText("   ")
        assertFalse(save.isEnabled)
        activity.findViewById<EditText>(R.id.edit_username).setText("Anna")
        activity.click(R.id.pick_user_age)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.age_picker).scrollTo(30)
        dialog.findViewById<View>(R.id.tv_dialog_pick_age_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("30", activity.findViewById<TextView>(R.id.tv_user_age).text.toString())
        save.performClick()
        advance(1000)
        assertEquals("2/8", progress.text.toString())

        activity.page().findViewById<View>(R.id.btn_female).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.next()
        activity.page().findViewById<NumberPicker>(R.id.height_picker).scrollTo(170)
        activity.next()
        activity.page().findViewById<NumberPicker>(R.id.weight_picker).scrollTo(65)
        activity.next()
        activity.page().findViewById<NumberPicker>(R.id.weight_picker).scrollTo(60)
        activity.next()
        // The level is set by assigning progress directly rather than by dragging.
        activity.page().findViewById<SeekBar>(R.id.seekBar2).progress = 2
        shadowOf(Looper.getMainLooper()).idle()
        activity.next()
        activity.page().findViewById<View>(R.id.btn_muscle_breast).performClick()
        activity.page().findViewById<View>(R.id.btn_muscle_legs).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.next()
        assertEquals("8/8", progress.text.toString())
        activity.page().findViewById<View>(R.id.btn_target_loss_weight).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The last page's next is clicked without advancing the clock: PrepareFragment replaces
        // the questionnaire at once.
        activity.page().findViewById<View>(R.id.btn_next_step).performClick()
        assertTrue(activity.screen() is PrepareFragment)

        // The plan request body holds the picked height 170 and current weight 65 and the two
        // muscle groups as a list; the target weight 60 is not sent.
        fun define() = standIn().requests().drop(earlier).firstOrNull { it.path == "/v1/workout-program/define" }
        waitUntil { define() != null }
        assertEquals(
            JsonParser.parseString("""{"gender":2,"weight":65,"height":170,"activity":3,"target":2,"muscleGroups":[1,4]}"""),
            JsonParser.parseString(define()!!.body)
        )
        // The clock is advanced inside the condition so the preparing screen's timed steps run
        // while polling.
        waitUntil { advance(100); activity.screen() is ReadyPlanFragment }
        // The plan shows the target weight, 60, not the current 65.
        assertEquals("60 kg", activity.findViewById<TextView>(R.id.tv_plan_user_weight).text.toString())
        assertEquals(
            activity.getString(R.string.onboarding_steps_text_target_loss_weight),
            activity.findViewById<TextView>(R.id.tv_plan_user_goal).text.toString()
        )
        // A new UserDataSource reads back the name and age saved on the first page.
        assertEquals("Anna", UserDataSource().firstName)
        assertEquals(30, UserDataSource().userAge)

        // With no subscription set, the plan's next opens the default paywall.
        activity.click(R.id.btn_next_step)
        assertTrue(activity.screen() is DefaultSubscribeFragment)
    }

    /** From the launcher to the questionnaire's first page, as a new user who skips Google Fit. */
    private fun toQuestionnaire(): MainActivity {
        val activity = launch()
        advance(1600)
        activity.click(R.id.btn_start)
        activity.click(R.id.tv_skip_sync)
        advance(100)
        return activity
    }

    @Test
    fun splashMarksTheFirstLaunchAndLetsInOnlyAPurchaseOfTheOffersProduct() {
        // no product known yet for the offer's first price
        UserDataSource().subsList = mutableMapOf()
        val activity = launch()
        // The first-launch flag is already set before the splash ends.
        assertTrue(UserDataSource().isFirstLaunch)
        advance(1600)
        assertTrue(activity.screen() is IntroduceFragment)

        // An offer whose only price is the lifetime product; after loading products and buying
        // once, a new launch starts the dashboard and finishes MainActivity.
        UserDataSource().userLocalOffer = LocalSubscriptionData(listOf("fit.lifetime.access"), 4, 0)
        WorkoutApp.loadProducts()
        buyOnce()
        val buyer = launch()
        advance(1600)
        assertEquals(DashboardActivity::class.java.name, shadowOf(buyer).nextStartedActivity.component!!.className)
        assertTrue(buyer.isFinishing)
    }

    @Test
    fun splashAndLoginTimersWaitWhileTheAppIsAway() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val activity = controller.get()
        advance(500)
        // The splash is interrupted at 500 ms and kept away for 1600 ms, and after resuming it
        // reaches the introduction within 1600 ms.
        controller.pause().stop()
        advance(1600)
        controller.restart().resume()
        advance(1600)
        assertTrue(activity.screen() is IntroduceFragment)

        activity.replaceFragment(LoginFragment())
        // The login screen, stopped at once and kept away 1100 ms, still moves on to the Google
        // Fit step 1100 ms after resuming.
        controller.pause().stop()
        advance(1100)
        controller.restart().resume()
        advance(1100)
        assertTrue(activity.screen() is GoogleFitSyncFragment)
    }

    @Test
    fun introduceSlidesInItsStartButtonWhichSendsASubscriberToTheDashboard() {
        val activity = launch()
        advance(1600)
        val start = activity.findViewById<View>(R.id.btn_start)
        advance(1400)
        // 1400 ms later the about view has slid up by 100 dp, i.e. density × 100 pixels within 1
        // pixel, and the start button is fully opaque.
        assertEquals(-activity.resources.displayMetrics.density * 100, activity.findViewById<View>(R.id.about_view).translationY, 1f)
        assertEquals(1f, start.alpha)

        // For a subscriber, start goes straight to the dashboard and MainActivity finishes.
        subscribe()
        activity.click(R.id.btn_start)
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun googleFitStepTellsADenialAndOpensTheQuestionnaireAfterTheGrants() {
        // Each answer begins with a fresh launch and feeds the result by calling
        // onRequestPermissionsResult directly; on a grant, the shadow application also holds the
        // permission, so later permission checks agree with it.
        fun answer(result: Int): MainActivity {
            val activity = launch()
            advance(1600)
            activity.click(R.id.btn_start)
            activity.click(R.id.btn_health_data)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACTIVITY_RECOGNITION), request.requestedPermissions.toList())
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }
        // A denial shows the error toast and keeps the Google Fit step.
        val denied = answer(PackageManager.PERMISSION_DENIED)
        assertEquals(denied.getString(R.string.onboarding_step_gfit_activity_recognition_error), ShadowToast.getTextOfLatestToast())
        assertTrue(denied.screen() is GoogleFitSyncFragment)

        val granted = answer(PackageManager.PERMISSION_GRANTED)
        assertTrue(granted.screen() is OnboardingStepsFragment)
        assertEquals("1/8", granted.findViewById<TextView>(R.id.tv_intro_progress).text.toString())
        // With the permission granted, sign-up goes straight back to the questionnaire; in the
        // login test, where nothing is granted, it opens the Google Fit step.
        granted.click(R.id.btn_backstep)
        granted.click(R.id.btn_sign_up)
        assertTrue(granted.screen() is OnboardingStepsFragment)
    }

    @Test
    fun loginScreenLinksAndItsTimerWhichStopsWhenTheUserLeaves() {
        val activity = toQuestionnaire()
        // Back from the first questionnaire page opens login, whose timer moves on to the Google
        // Fit step after 1100 ms.
        activity.click(R.id.btn_backstep)
        assertTrue(activity.screen() is LoginFragment)
        advance(1100)
        assertTrue(activity.screen() is GoogleFitSyncFragment)

        activity.replaceFragment(LoginFragment())
        // Leaving for a paywall cancels that timer: 1100 ms later the paywall is still shown.
        activity.click(R.id.sub_second)
        assertTrue(activity.screen() is TwoSubscribeFragment)
        advance(1100)
        assertTrue(activity.screen() is TwoSubscribeFragment)

        activity.replaceFragment(LoginFragment())
        activity.click(R.id.btn_sign_up)
        assertTrue(activity.screen() is GoogleFitSyncFragment)
        activity.replaceFragment(LoginFragment())
        activity.click(R.id.btn_login)
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun questionnaireKeepsCentimetresAndKilogramsWhateverTheUnitShown() {
        // The gender is preset, so its page only needs next().
        UserDataSource().gender = TYPE_GENDER_FEMALE
        val activity = toQuestionnaire()
        activity.findViewById<EditText>(R.id.edit_username).setText("Anna")
        activity.click(R.id.pick_user_age)
        // With age 13 picked, save stays disabled; the run goes on with 14.
        ShadowDialog.getLatestDialog().apply { findViewById<NumberPicker>(R.id.age_picker).scrollTo(13) }.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<View>(R.id.btn_save_name).isEnabled)
        activity.click(R.id.pick_user_age)
        ShadowDialog.getLatestDialog().apply { findViewById<NumberPicker>(R.id.age_picker).scrollTo(14) }.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_save_name).performClick()
        advance(600)
        activity.next()

        // Choosing inches shows each value from 47 to 90 in inches, while the stored height stays
        // in centimetres: 67 in × 2.54 = 170.18, stored as 170.
        activity.page().findViewById<View>(R.id.btn_inches).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (inches in 47..90) {
            activity.page().findViewById<NumberPicker>(R.id.height_picker).scrollTo(inches)
            assertEquals("$inches in", activity.page().findViewById<TextView>(R.id.tv_current_height).text.toString())
        }
        activity.page().findViewById<NumberPicker>(R.id.height_picker).scrollTo(67)
        assertEquals(170, UserDataSource().height)
        activity.next()

        val weight = activity.page()
        // After inches, the weight page opens in pounds; 176 lbs ≈ 79.8 kg is stored as 80, and
        // switching to kg puts the picker at 80.
        assertEquals("88 lbs", weight.findViewById<TextView>(R.id.tv_real_weight).text.toString())
        weight.findViewById<NumberPicker>(R.id.weight_picker).scrollTo(176)
        assertEquals(80, UserDataSource().weight)
        weight.findViewById<View>(R.id.btn_kg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(80, weight.findViewById<NumberPicker>(R.id.weight_picker).value)
        assertEquals("80 kg", weight.findViewById<TextView>(R.id.tv_real_weight).text.toString())
        activity.next()

        // The target page counts in pounds from 88, and 132 lbs ≈ 59.9 kg is stored as 60.
        assertEquals(88, activity.page().findViewById<NumberPicker>(R.id.weight_picker).minValue)
        activity.page().findViewById<NumberPicker>(R.id.weight_picker).scrollTo(132)
        assertEquals(60, UserDataSource().target_weight)
        activity.next()

        val level = activity.page()
        assertTrue(level.findViewById<SeekBar>(R.id.seekBar2).thumb != null)
        // Two left flings bring the level to middle; one right fling then sets the bar to progress
        // 1, which stores light.
        repeat(2) { level.fling(-200f) }
        assertEquals(TYPE_MIDDLE_EXERCISE, UserDataSource().activity)
        level.fling(200f)
        assertEquals(1, level.findViewById<SeekBar>(R.id.seekBar2).progress)
        assertEquals(TYPE_LIGHT_EXERCISE, UserDataSource().activity)

        // Back from the level page, the sixth, returns to page 5.
        activity.click(R.id.btn_backstep)
        advance(600)
        assertEquals("5/8", activity.findViewById<TextView>(R.id.tv_intro_progress).text.toString())
    }

    /** A horizontal fling across the middle of the view: negative is to the left. */
    private fun View.fling(dx: Float) {
        // For dx = -200 the touch runs from x + 100 to x - 100, with down, move and up 20 ms
        // apart.
        val t = SystemClock.uptimeMillis()
        val x = width / 2f
        val y = height / 2f
        listOf(MotionEvent.ACTION_DOWN to x - dx / 2, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x + dx / 2)
            .forEachIndexed { i, (action, at) -> dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, at, y, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Hosts PrepareFragment as the last questionnaire page opens it, and counts the plan screens opened. */
    private fun prepare(): Pair<ActivityController<MainActivity>, IntArray> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val activity = controller.get()
        advance(1600)
        // A one-element array lets the callback count into a value that the caller reads later.
        val opened = intArrayOf(0)
        // The false flag limits the callback to this manager's own fragments, not nested ones.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                if (f is ReadyPlanFragment) opened[0]++
            }
        }, false)
        // PrepareFragment is put in directly, skipping the questionnaire.
        activity.replaceFragment(PrepareFragment())
        return controller to opened
    }

    @Test
    fun prepareStoresTheAttributedOfferAndTheDefinedProgramAndOpensThePlanOnce() {
        UserDataSource().userAttribution = "Summer sale (summer)"
        UserDataSource().target = TYPE_TARGET_INCREASE_MUSCLE
        val (controller, opened) = prepare()
        // A pause and resume right away must not open the plan twice, which the count checks at
        // the end.
        val activity = controller.pause().resume().get()
        waitUntil { UserDataSource().isScreenPicked && UserDataSource().userTrain == 2 }
        val offer = UserDataSource().userLocalOffer
        // The attribution picks this offer: its three prices, screens being one of two allowed
        // values, its in-app screen, and products loaded for its first price.
        assertEquals(listOf("fit.quarterly.subscription", "fit.yearly.subscription.trial", "fit.monthly.subscription.less"), offer.prices)
        assertTrue(offer.screens in listOf(1, 9))
        assertEquals(9, offer.inappscreen)
        assertTrue("fit.quarterly.subscription" in UserDataSource().subsList)

        waitUntil { advance(100); activity.screen() is ReadyPlanFragment }
        // 2000 ms more with still one ReadyPlanFragment created shows the plan opens only once.
        advance(2000)
        assertEquals(1, opened[0])
    }

    @Test
    fun aConfigWithoutPricesKeepsTheStoredOffer() {
        // A local server on a free port answers every path with a config that has screens and
        // inappscreen but no prices.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = """{"screens": 2, "inappscreen": 3}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The config address is read from this system property; the finally block restores it.
        System.setProperty("fitness.config.url", "http://127.0.0.1:${server.address.port}")
        val errors = mutableListOf<Throwable>()
        // Rx errors are collected instead of going to the default handler, so the test can assert
        // none happened.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val before = UserDataSource().userLocalOffer
            UserDataSource().subsList = mutableMapOf()
            prepare()
            // the handled config reloads the products of the offer kept
            waitUntil { UserDataSource().subsList.isNotEmpty() || errors.isNotEmpty() }
            assertEquals(before, UserDataSource().userLocalOffer)
            // The stored offer is unchanged, and the screen choice is not marked as made.
            assertFalse(UserDataSource().isScreenPicked)
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
            System.setProperty("fitness.config.url", standIn().url())
            server.stop(0)
        }
    }

    @Test
    fun targetWeightStepStoresACurrentWeightAsTheWeight() {
        UserDataSource().target_weight = 60
        // Saving the current weight writes weight only and leaves the target untouched.
        BestWeightViewModel().saveRealWeight(70)
        assertEquals(70, UserDataSource().weight)
        assertEquals(60, UserDataSource().target_weight)
    }

    @Test
    fun readyPlanShowsPoundsToUsUsersAndGoesBackToTheLastPage() {
        // With US units, the plan converts the stored kilograms back, so 165.toKg shows as 165
        // lbs.
        UserDataSource().userMetric = UserDataSource.UNIT_US
        UserDataSource().target_weight = 165.toKg // as the US picker stores 165 lbs
        UserDataSource().target = TYPE_TARGET_LOSS_WEIGHT
        val activity = launch()
        advance(1600)
        activity.replaceFragment(ReadyPlanFragment())
        assertEquals("165 lbs", activity.findViewById<TextView>(R.id.tv_plan_user_weight).text.toString())
        // Back from the plan returns to the questionnaire's last page, where next is enabled
        // because the goal is preset.
        activity.click(R.id.btn_backstep_ready_plan)
        advance(600)
        assertTrue(activity.screen() is OnboardingStepsFragment)
        assertEquals("8/8", activity.findViewById<TextView>(R.id.tv_intro_progress).text.toString())
        assertTrue(activity.page().findViewById<View>(R.id.btn_next_step).isEnabled)
    }
}
