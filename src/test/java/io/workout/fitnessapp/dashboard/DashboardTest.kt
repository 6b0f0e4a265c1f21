/*
 * Runs DashboardActivity under Robolectric against the server from standIn() and checks its
 * screens end to end: bottom navigation, home cards, articles, water, measurements and activity
 * results. Each test starts with empty database tables and ends with an empty store, because both
 * live on for the whole process. The helpers wait on the main looper for views and list rows that
 * arrive from background work, and read the current navigation destination or the fragment now
 * shown in the nav host. Every click idles the looper afterwards, so the next assertion sees the
 * state left by the work the click posted.
 */
package io.workout.fitnessapp.dashboard

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.dashboard.ui.workout.workoutday.WorkoutDayFragment
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FeedbackTrainActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.resetStore
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.subscribe
import io.workout.fitnessapp.utils.WORKOUT_FRAGMENT_DATA
import io.workout.fitnessapp.utils.view.rulerpicker.RulerValuePicker
import io.workout.fitnessapp.waitUntil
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
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private val db get() = EverydayCareDatabase.getInstance(WorkoutApp.applicationContext())

    @Before
    fun setUp() {
        // Called only for its side effect: the app's hosts are set before any activity is built.
        standIn()
        // The database is a process-wide singleton, so each test starts from empty tables.
        Completable.fromAction { db.clearAllTables() }.subscribeOn(Schedulers.io()).blockingAwait()
    }

    /**
     * Without this, a test that subscribes would leave later tests seeing a paying user.
     */
    @After
    fun tearDown() = resetStore()

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    /**
     * null while the nav controller has no destination yet.
     */
    private val DashboardActivity.destination get() = navController.currentDestination?.id

    /**
     * The primary navigation fragment of the nav host's child manager is the screen shown now; the
     * !! fails the test when there is none.
     */
    private fun DashboardActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun DashboardActivity.click(id: Int) {
        // The view may appear only once background work has landed, so the helper waits for it;
        // after 10 s waitUntil fails the test.
        waitUntil { findViewById<View>(id) != null }
        findViewById<View>(id).performClick()
        idle()
    }

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun DashboardActivity.list(id: Int): RecyclerView {
        val list = findViewById<RecyclerView>(id)
        // Waits until the adapter has rows; a list that stays empty fails with the waitUntil
        // timeout.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    private fun DashboardActivity.item(list: Int, position: Int): View {
        val recycler = list(list)
        // Scrolls first because findViewHolderForAdapterPosition only finds rows that are laid
        // out; the !! fails if the row is still not bound.
        recycler.scrollToPosition(position)
        idle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun DashboardActivity.startedActivities(): List<String> =
        generateSequence { shadowOf(this).nextStartedActivity }.map { it.component!!.className }.toList()

    @Test
    fun dashboardOpensOnHomeAndTheBottomItemsSwitchScreens() {
        // A fresh store has not passed onboarding; opening the dashboard sets the flag.
        assertFalse(UserDataSource().isUserPassedOnboarding)
        val activity = open()
        assertEquals(R.id.navigation_home, activity.destination)
        assertTrue(UserDataSource().isUserPassedOnboarding)
        // Each bottom item must become the destination when clicked; home comes last, so the loop
        // ends where it began.
        for (id in listOf(R.id.navigation_workout, R.id.navigation_food, R.id.navigation_stats, R.id.navigation_home)) {
            activity.click(id)
            assertEquals(id, activity.destination)
        }
        // The home screen's "all workouts" button selects the bottom item.
        activity.click(R.id.btn_dashboard_workout)
        assertEquals(R.id.navigation_workout, activity.destination)
    }

    @Test
    fun homeShowsTheUserTheStandInsWorkoutsAndArticles() {
        UserDataSource().firstName = "Anna"
        val activity = open()
        assertEquals("Hi, Anna!", activity.text(R.id.dashboard_username))
        // Uses the same pattern and the default locale as the screen, so the check does not depend
        // on the machine's language.
        assertEquals(SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date()), activity.text(R.id.dashboard_current_date))
        assertEquals("0 of 2000 ml", activity.text(R.id.water_tv_progress))
        // The counts come from the server's data: 4 workouts and 3 articles.
        assertEquals(4, activity.list(R.id.list_dashboard_workouts).adapter!!.itemCount)
        assertEquals(3, activity.list(R.id.articles_list).adapter!!.itemCount)
        val workout = activity.item(R.id.list_dashboard_workouts, 1)
        assertEquals("Leg day", workout.findViewById<TextView>(R.id.tv_workout_name).text)
        // An unpaid user sees the lock.
        assertEquals(View.VISIBLE, workout.findViewById<View>(R.id.iv_locked_content).visibility)
        workout.performClick()
        idle()
        assertEquals(R.id.navigation_workout_workout_day, activity.destination)
        // The clicked workout reaches the day screen as a string argument under
        // WORKOUT_FRAGMENT_DATA, and that string contains its name.
        assertTrue(activity.screen().requireArguments().getString(WORKOUT_FRAGMENT_DATA)!!.contains("Leg day"))
        activity.navigateTo(R.id.navigation_home)
        activity.click(R.id.btn_user_profile)
        assertEquals(R.id.navigation_profile, activity.destination)
    }

    @Test
    fun pedometerCardAsksForGoogleFitThenOpensThePedometer() {
        val activity = open()
        // The step target stays hidden until Google Fit access is granted.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pedometer_target).visibility)
        activity.click(R.id.btn_gfit_sync)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pedometer_sync).visibility)
        // After the sync click the prompt is gone and the steps show against a goal of 10000.
        assertEquals("0 of 10000", activity.text(R.id.pedometer_steps_count))
        activity.click(R.id.pedometer_target)
        assertEquals(R.id.navigation_pedometer, activity.destination)
        activity.click(R.id.btn_pedometer_back)
        assertEquals(R.id.navigation_home, activity.destination)
        // Once granted, home shows the steps at once.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pedometer_sync).visibility)
        activity.click(R.id.pedometer_target)
        activity.click(R.id.btn_pedometer_done)
        assertEquals(R.id.navigation_home, activity.destination)
    }

    @Test
    fun articleShowsItsContentAndSourceOrHidesABlankSource() {
        val activity = open()
        activity.item(R.id.articles_list, 0).performClick()
        idle()
        assertEquals(R.id.navigation_article, activity.destination)
        assertEquals("Why water matters", activity.text(R.id.tv_article_title))
        assertTrue(activity.text(R.id.tv_article_content)!!.startsWith("Drinking about 2 litres a day"))
        activity.click(R.id.tv_article_source)
        // The source link leaves the app with an intent whose data is the article's URL.
        assertEquals("https://health.example/water", shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.btn_article_back)
        assertEquals(R.id.navigation_home, activity.destination)
        // The third article has a blank source, so its link view is GONE.
        activity.item(R.id.articles_list, 2).performClick()
        idle()
        assertEquals("Warm up first", activity.text(R.id.tv_article_title))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_article_source).visibility)
    }

    @Test
    fun aMissingArticleToastsAndGoesHome() {
        val activity = open()
        // Opened with no article chosen, the screen shows a toast and returns to home.
        activity.navigateTo(R.id.navigation_article)
        idle()
        assertEquals("Article not found", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_home, activity.destination)
    }

    @Test
    fun noArticlesHideTheBlock() {
        // No server answers: the article list comes back empty.
        val saved = System.getProperty("fitness.api.url")
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so API calls fail to connect.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("fitness.api.url", "http://127.0.0.1:$port")
        try {
            val activity = open()
            waitUntil { activity.findViewById<View>(R.id.articles_root).visibility == View.GONE }
        } finally {
            // Restored in finally because the property applies to the whole process and later
            // tests read it.
            System.setProperty("fitness.api.url", saved)
        }
    }

    @Test
    fun waterSavedShowsOnHomeAndALaterSaveTheSameDayReplacesIt() {
        val activity = open()
        activity.click(R.id.dashboard_water_section)
        // Water starts at 0 for the day, and each increase adds 200 ml: 3 clicks give 600.
        waitUntil { activity.text(R.id.tv_water_progress) == "0 ml" }
        repeat(3) { activity.click(R.id.btn_water_increase) }
        activity.click(R.id.btn_save_water_result)
        waitUntil { activity.text(R.id.water_tv_progress) == "600 of 2000 ml" }
        // The status mark stays hidden below the 2000 ml goal.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_water_status).visibility)

        activity.click(R.id.dashboard_water_section)
        waitUntil { activity.text(R.id.tv_water_progress) == "600 ml" }
        // The dialog opens at the saved 600; 7 more clicks give 600 + 7 × 200 = 2000, and saving
        // replaces the day's value rather than adding 2000 to 600.
        repeat(7) { activity.click(R.id.btn_water_increase) }
        activity.click(R.id.btn_save_water_result)
        waitUntil { activity.text(R.id.water_tv_progress) == "2000 of 2000 ml" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_water_status).visibility)
    }

    @Test
    fun waterStaysWithin0And5000() {
        val activity = open()
        activity.click(R.id.dashboard_water_section)
        waitUntil { activity.text(R.id.tv_water_progress) == "0 ml" }
        // Decreasing at 0 leaves 0.
        activity.click(R.id.btn_water_decrease)
        assertEquals("0 ml", activity.text(R.id.tv_water_progress))
        // 26 clicks would reach 5200, but the value stops at 5000, which is 25 glasses of 200 ml.
        repeat(26) { activity.click(R.id.btn_water_increase) }
        assertEquals("25 glass 5000 ml", activity.text(R.id.tv_water_glass))
    }

    /** Opens a picker's card and scrolls its ruler by the given number of ticks. */
    private fun DashboardActivity.pick(card: Int, picker: Int, ticks: Int) {
        // Clicks the card, waits for the ruler to be measured, then scrolls its first child, the
        // ScrollView, by ticks × 10 dp; each tick is 10 dp apart, so min + ticks ends up under the
        // marker.
        click(card)
        val ruler = findViewById<RulerValuePicker>(picker)
        waitUntil { ruler.height > 0 }
        (ruler.getChildAt(0) as ScrollView).scrollTo(0, (ticks * 10 * resources.displayMetrics.density).toInt())
        idle()
    }

    @Test
    fun measurementsSaveWhenAllFourAreSetAndHomeShowsDone() {
        val activity = open()
        activity.click(R.id.dashboard_measure_section)
        assertEquals(R.id.navigation_measure, activity.destination)
        val save = activity.findViewById<View>(R.id.btn_save_measure)
        activity.pick(R.id.card_hip, R.id.value_picker_hip, 10)
        activity.pick(R.id.card_waist, R.id.value_picker_waist, 20)
        activity.pick(R.id.card_breast, R.id.value_picker_breast, 30)
        // Save stays disabled until all four values are set.
        assertFalse(save.isEnabled)
        activity.pick(R.id.card_current_weight, R.id.value_picker_current_weight, 40)
        // Metric pickers start at 40: hip 40 + 10 = 50 cm and weight 40 + 40 = 80 kg.
        assertEquals("50 cm", activity.text(R.id.tv_hip_value))
        assertEquals("80 kg", activity.text(R.id.tv_current_weight_value))
        assertTrue(save.isEnabled)
        activity.click(R.id.btn_save_measure)
        waitUntil { activity.destination == R.id.navigation_home }
        assertEquals("Measurements saved", ShadowToast.getTextOfLatestToast())
        waitUntil { activity.findViewById<View>(R.id.iv_measure_status).visibility == View.VISIBLE }
        // The row is keyed by today's date in dd-MM-yyyy, the format the DAO lookup uses.
        val today = SimpleDateFormat("dd-MM-yyyy").format(Date())
        val saved = db.bodyMetricsDao().getBodyMetricsByDate(today).subscribeOn(Schedulers.io()).blockingGet()
        // 40 plus 10, 20, 30 and 40 ticks.
        assertEquals(listOf(50, 60, 70, 80), listOf(saved.hip, saved.waist, saved.breast, saved.weight))
    }

    @Test
    fun measurementsStillSaveWhenTheUserGoesBackBeforeTheInsertEnds() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it } // on a device these crash the app
        try {
            val activity = open()
            activity.click(R.id.dashboard_measure_section)
            activity.pick(R.id.card_hip, R.id.value_picker_hip, 10)
            activity.pick(R.id.card_waist, R.id.value_picker_waist, 20)
            activity.pick(R.id.card_breast, R.id.value_picker_breast, 30)
            activity.pick(R.id.card_current_weight, R.id.value_picker_current_weight, 40)
            activity.findViewById<View>(R.id.btn_save_measure).performClick()
            activity.onBackPressed() // before the insert's result is back on the main thread
            (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .childFragmentManager.executePendingTransactions()
            val today = SimpleDateFormat("dd-MM-yyyy").format(Date())
            val query = db.bodyMetricsDao().getBodyMetricsByDate(today).subscribeOn(Schedulers.io())
            // Polls the DAO until the row exists: an empty result errors, maps to false, and the
            // loop keeps waiting.
            waitUntil { query.map { true }.onErrorReturnItem(false).blockingGet() }
            idle()
            val saved = query.blockingGet()
            assertEquals(listOf(50, 60, 70, 80), listOf(saved.hip, saved.waist, saved.breast, saved.weight))
            // Going back still ends on home, and the insert has finished in spite of it.
            assertEquals(R.id.navigation_home, activity.destination)
            // No RxJava error may have gone undelivered along the way.
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Removes the handler so later tests get RxJava's default handling again.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun usUnitsSetThePickersToInchesAndPounds() {
        // US units are set before opening, so the measure screen starts at its minimums of 16 in
        // and 88 lbs.
        UserDataSource().userMetric = UserDataSource.UNIT_US
        val activity = open()
        activity.click(R.id.dashboard_measure_section)
        assertEquals("16 in", activity.text(R.id.tv_waist_value))
        assertEquals("88 lbs", activity.text(R.id.tv_current_weight_value))
        // 1000 ticks run past the end of the ruler, and the value is clamped to the maximum: 79 in
        // and 441 lbs.
        activity.pick(R.id.card_hip, R.id.value_picker_hip, 1000)
        activity.pick(R.id.card_current_weight, R.id.value_picker_current_weight, 1000)
        assertEquals("79 in", activity.text(R.id.tv_hip_value))
        assertEquals("441 lbs", activity.text(R.id.tv_current_weight_value))
    }

    @Test
    fun eachActivityResultReachesTheFragmentOnce() {
        subscribe()
        val activity = open()
        // The workout tab starts the player on the activity.
        activity.click(R.id.navigation_workout)
        // The start button gets its listener only after the day's data has loaded, so the test
        // waits for the listener rather than the view.
        waitUntil { activity.findViewById<View>(R.id.btn_workout_start_player).hasOnClickListeners() }
        activity.click(R.id.btn_workout_start_player)
        // Takes the player's intent, then drains the queue so that only activities started by the
        // result are counted.
        var player = shadowOf(activity).nextStartedActivityForResult.intent
        activity.startedActivities()
        // Feeds back a result for request code 777; exactly one start of FeedbackTrainActivity
        // shows it was handled once.
        shadowOf(activity).receiveResult(player, 777, Intent())
        idle()
        assertEquals(listOf(FeedbackTrainActivity::class.java.name), activity.startedActivities())

        // A workout opened from home (no lock for a subscriber) asks for the player itself.
        activity.click(R.id.navigation_home)
        val workout = activity.item(R.id.list_dashboard_workouts, 0)
        // A subscriber sees no lock on the workout.
        assertEquals(View.GONE, workout.findViewById<View>(R.id.iv_locked_content).visibility)
        workout.performClick()
        idle()
        // Clicking the workout opens WorkoutDayFragment, and that fragment starts the player
        // through its own button.
        assertTrue(activity.screen() is WorkoutDayFragment)
        activity.click(R.id.btn_workout_start)
        player = shadowOf(activity).nextStartedActivityForResult.intent
        activity.startedActivities()
        shadowOf(activity).receiveResult(player, 777, Intent())
        idle()
        // Here too, exactly one start of FeedbackTrainActivity shows the result reached the
        // fragment once.
        assertEquals(listOf(FeedbackTrainActivity::class.java.name), activity.startedActivities())
    }
}
