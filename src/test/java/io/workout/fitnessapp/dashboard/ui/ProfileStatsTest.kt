/*
 * Drives DashboardActivity under Robolectric through the profile, user-data, goal and stats
 * screens, then reads results back from the UI, from UserDataSource, from shadowed system services
 * and from the chart's private data. A test first seeds UserDataSource if it needs to, then calls
 * start(), which builds the activity and drains the main looper. Every later tap idles the looper
 * again, so navigation and view updates settle before the next assertion. Dialog helpers tap a
 * button, take the latest shown dialog and tap inside it. The water test writes rows into the
 * local database before the activity starts, so the stats screen loads them.
 */
package io.workout.fitnessapp.dashboard.ui

import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.dashboard.model.local.data.Water
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_LEGS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_PRESS
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.startOfDay
import io.workout.fitnessapp.utils.view.chart.ChartView
import io.workout.fitnessapp.utils.view.chart.models.DataEntry
import io.workout.fitnessapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Profile, user data, goal, stats and stats summary, run from the dashboard as a user would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileStatsTest {

    /**
     * A getter, not a stored value: each use builds a new UserDataSource. A test can therefore set
     * fields before start() and read them back after UI actions without keeping an instance.
     */
    private val user get() = UserDataSource()
    /**
     * Set only by start(); a helper used before start() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: DashboardActivity

    @Before
    fun setUp() {
        // Runs before each test, ahead of any UserDataSource write the test makes and before the
        // activity is built.
        standIn()
    }

    private fun start() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // work the activity posted, such as its first navigation.
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle()
    }

    /**
     * Runs the tasks queued on the main looper until none are due, so a click that posts
     * navigation or view changes has finished before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Clicks, then idles; the result is performClick's Boolean, which no caller uses.
     */
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Null when the nav controller has no current destination.
     */
    private fun at() = activity.navController.currentDestination?.id
    private fun openProfile() = tap(R.id.btn_user_profile)
    /**
     * Compares pixels with Bitmap.sameAs against the file decoded again from disk. A drawable that
     * is not a BitmapDrawable fails the cast and ends the test.
     */
    private fun showsPhoto(id: Int, photo: String) =
        (activity.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.sameAs(BitmapFactory.decodeFile(photo))

    /**
     * The button must open a dialog, because the result is whatever ShadowDialog last recorded as
     * shown.
     */
    private fun dialog(button: Int): Dialog = tap(button).let { ShadowDialog.getLatestDialog() }
    /**
     * Inside calls such as dialog.tap(...), this extension is chosen over the activity tap, so ids
     * are looked up in the dialog's own views.
     */
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test
    fun pickedPhotoShowsOnProfileAndHome() {
        start()
        openProfile()
        // Tapping the avatar runs the photo picker; the path it stores must lie under the app's
        // files dir.
        tap(R.id.iv_profile_avatar)

        val photo = user.photo
        assertTrue(photo.startsWith(activity.filesDir.path))
        assertTrue(showsPhoto(R.id.iv_profile_avatar, photo))
        // Leaving the profile must show the same image on the dashboard avatar, so both screens
        // read the stored photo.
        tap(R.id.btn_profile_back)
        assertEquals(R.id.navigation_home, at())
        assertTrue(showsPhoto(R.id.iv_dashboard_avatar, photo))
    }

    @Test
    fun pickerErrorShowsItsMessageAndKeepsTheAvatar() {
        start()
        openProfile()
        // The picker cannot write its image: the app's files dir is a plain file.
        activity.filesDir.apply { deleteRecursively(); writeText("") }
        // With filesDir now a file, the picker fails. Its error text reaches a toast, and
        // user.photo stays as it was.
        tap(R.id.iv_profile_avatar)

        assertTrue(ShadowToast.getTextOfLatestToast().contains("IMG_"))
        assertEquals("", user.photo)
    }

    @Test
    fun reminderAlarmPostsNotification1337ThatOpensTheDashboard() {
        start()
        openProfile()
        // The timestamps taken before and after the tap bracket the scheduling moment, so the
        // trigger must fall 5000 ms after some time inside that window.
        val before = System.currentTimeMillis()
        tap(R.id.btn_train_reminder)
        val after = System.currentTimeMillis()
        assertEquals("Alarm set in 5 seconds", ShadowToast.getTextOfLatestToast())

        val alarm = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(alarm.triggerAtTime in before + 5000..after + 5000)
        // send() delivers the alarm's PendingIntent as if the alarm went off; idle() lets the
        // resulting work post the notification.
        alarm.operation!!.send() // the alarm fires
        idle()

        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The !! fails the test if nothing was posted under id 1337.
        val notification = shadowOf(notifications).getNotification(1337)!!
        assertEquals("kek", notification.channelId)
        assertTrue(notifications.getNotificationChannel("kek") != null)
        // savedIntent is the Intent wrapped by the notification's contentIntent, so this checks
        // what tapping the notification opens.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DashboardActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun profileOpensDataGoalAndLegalPagesAndGoesBackHome() {
        start()
        openProfile()
        tap(R.id.btn_profile_open_data)
        assertEquals(R.id.navigation_profile_user_data, at())
        tap(R.id.btn_profile_user_data_back)
        tap(R.id.btn_user_goal)
        assertEquals(R.id.navigation_profile_user_goal, at())
        tap(R.id.btn_profile_user_goal_back)
        assertEquals(R.id.navigation_profile, at())

        // nextStartedActivity removes the intent from Robolectric's queue, so each loop turn sees
        // only the intent its own button started.
        for ((button, page) in listOf(R.id.btn_app_terms_of_use to "terms", R.id.btn_app_privacy_policy to "privacy")) {
            tap(button)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!.contains(page))
        }
        tap(R.id.btn_profile_back)
        assertEquals(R.id.navigation_home, at())
    }

    @Test
    fun blankNameIsRefusedThenBeaIsShownOnDataAndProfile() {
        start()
        openProfile()
        tap(R.id.btn_profile_open_data)
        // Before any name is set, the data page shows "no data".
        assertEquals("no data", text(R.id.tv_user_data_name))

        val dialog = dialog(R.id.btn_change_name)
        val edit = dialog.findViewById<EditText>(R.id.edit_change_username)
        // A name of only spaces counts as blank.
        edit.setText("   ")
        dialog.tap(R.id.tv_dialog_change_name_save)
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast())
        // On refusal the dialog stays open and nothing is stored, so the same EditText is reused
        // for the valid name below.
        assertTrue(dialog.isShowing)
        assertEquals("", user.firstName)

        edit.setText("Bea")
        dialog.tap(R.id.tv_dialog_change_name_save)
        assertEquals("Bea", text(R.id.tv_user_data_name))
        tap(R.id.btn_profile_user_data_back)
        assertEquals("Bea", text(R.id.tv_profile_name))
    }

    @Test
    fun usUserChangesWeightAndHeightInLbsAndInches() {
        // Stored values stay metric (kg, cm); only the display is US. For example, 70 kg × 2.2046
        // ≈ 154.3 shows as "154 lbs", and 170 cm / 2.54 ≈ 66.9 shows as "67 in".
        user.userMetric = UserDataSource.UNIT_US
        user.weight = 70
        user.height = 170
        start()
        openProfile()
        tap(R.id.btn_profile_open_data)
        assertEquals("154 lbs", text(R.id.tv_user_data_weight))
        assertEquals("67 in", text(R.id.tv_user_data_height))

        var dialog = dialog(R.id.btn_change_weight)
        val weight = dialog.findViewById<NumberPicker>(R.id.weight_picker)
        // The picker opens at the value already shown in lbs.
        assertEquals(154, weight.value)
        weight.value = 176 // lbs
        dialog.tap(R.id.tv_dialog_change_weight_save)
        // 176 lbs / 2.2046 ≈ 79.8, stored as 80 kg.
        assertEquals(80, user.weight) // kg
        assertEquals("176 lbs", text(R.id.tv_user_data_weight))

        dialog = dialog(R.id.btn_change_height)
        val height = dialog.findViewById<NumberPicker>(R.id.height_picker)
        assertEquals(67, height.value)
        height.value = 70 // inches
        dialog.tap(R.id.tv_dialog_change_height_save)
        // 70 in × 2.54 = 177.8, stored as 178 cm.
        assertEquals(178, user.height) // cm
        assertEquals("70 in", text(R.id.tv_user_data_height))
    }

    @Test
    fun genderNeedsAChoiceInTheDialog() {
        user.gender = TYPE_GENDER_FEMALE
        start()
        openProfile()
        tap(R.id.btn_profile_open_data)
        assertEquals("Female", text(R.id.tv_user_data_gender))

        val dialog = dialog(R.id.btn_change_gender)
        // Although the stored gender is female, the dialog opens with no choice made, so saving at
        // once is refused and the dialog stays.
        dialog.tap(R.id.tv_dialog_change_gender_save)
        assertEquals("Choose male or female first", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.tap(R.id.btn_male)
        dialog.tap(R.id.tv_dialog_change_gender_save)
        assertEquals(TYPE_GENDER_MALE, user.gender)
        assertEquals("Male", text(R.id.tv_user_data_gender))
    }

    @Test
    fun goalShowsLevelGoalAndMusclesInWordsWithFallbacks() {
        start()
        openProfile()
        tap(R.id.btn_user_goal)
        // These are the texts shown when the goal fields were never set; the muscle group is then
        // empty.
        assertEquals("Almost no exercise", text(R.id.tv_profile_user_activity))
        assertEquals("Keep fit", text(R.id.tv_profile_user_target))
        assertEquals("", text(R.id.tv_profile_user_muscle_group))

        // Fields are written straight to storage; leaving and reopening the goal page makes it
        // read them again.
        user.activity = TYPE_LIGHT_EXERCISE
        user.target = TYPE_TARGET_LOSS_WEIGHT
        user.muscleGroup = arrayListOf(TYPE_GROUP_MUSCLE_LEGS, "unknown", TYPE_GROUP_MUSCLE_PRESS)
        tap(R.id.btn_profile_user_goal_back)
        tap(R.id.btn_user_goal)
        assertEquals("Light exercise", text(R.id.tv_profile_user_activity))
        assertEquals("Lose weight", text(R.id.tv_profile_user_target))
        // Each entry adds its word plus a space, and an unknown entry adds only the space: "Legs "
        // + " " + "Abs " gives "Legs  Abs ".
        assertEquals("Legs  Abs ", text(R.id.tv_profile_user_muscle_group))
    }

    /** The top y of each bar as drawn: the lines in the bar colour. */
    private fun barTops(chart: ChartView): List<Float> {
        // Filled in draw order, so index i matches chart entry i only if one magenta line is drawn
        // per bar, in entry order.
        val bars = mutableListOf<Float>()
        // A Canvas with no bitmap, usable here under NATIVE graphics mode; only drawLine is
        // overridden, so every other drawing call still reaches Canvas.
        chart.draw(object : Canvas() {
            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) {
                // y1 is taken as the bar's top end; lines in any other colour, such as axes or
                // grid, are ignored.
                if (paint.color == Color.MAGENTA) bars += y1
            }
        })
        return bars
    }

    @Test
    @Config(qualifiers = "de-rDE") // a Monday-first locale
    fun waterOfTwoDaysThisWeekShowsAsTwoBarsInTheStatsChart() {
        // A US calendar set to Sunday of the current week; days then runs Sunday to Saturday.
        val week = Calendar.getInstance(Locale.US).apply { set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) }
        val days = (0..6).map { (week.clone() as Calendar).apply { add(Calendar.DATE, it) }.time }
        // Today's index in days, so it can be kept out of the inserted rows and out of the zero
        // check.
        val today = days.indexOfFirst { startOfDay(it) == startOfDay(Date()) }
        // The first two days that are not today. If today is Wednesday (index 3), first = 0 and
        // second = 1.
        val (first, second) = days.indices.filter { it != today }.take(2)
        val dao = EverydayCareDatabase.getInstance(RuntimeEnvironment.getApplication()).waterDao()
        for ((day, volume) in listOf(first to 1400, second to 600)) {
            val date = days[day]
            // Each row holds a dd-MM-yyyy label, the volume and the day's start in millis.
            // blockingAwait on the io scheduler makes sure the rows exist before the activity
            // starts.
            dao.insert(Water(SimpleDateFormat("dd-MM-yyyy").format(date), volume, startOfDay(date)))
                .subscribeOn(Schedulers.io()).blockingAwait()
        }

        start()
        tap(R.id.navigation_stats)
        assertEquals(R.id.navigation_stats, at())
        val chart = activity.findViewById<ChartView>(R.id.chart_stats_water)
        // chartData is private, so it is read through reflection; it fills in asynchronously,
        // hence the wait.
        @Suppress("UNCHECKED_CAST")
        val data = ChartView::class.java.getDeclaredField("chartData").apply { isAccessible = true }
        waitUntil { (data.get(chart) as List<DataEntry>).isNotEmpty() }
        val entries = data.get(chart) as List<DataEntry>
        // The chart's first entry is the same Sunday as days[0] despite the Monday-first locale,
        // so indices in days and entries match.
        assertEquals(SimpleDateFormat("EEE").format(days[0]), entries[0].day)
        assertEquals(1400, entries[first].value)
        assertEquals(600, entries[second].value)
        assertTrue(entries.indices.filter { it != first && it != second && it != today }.all { entries[it].value == 0 })

        val tops = barTops(chart)
        // Canvas y grows downward, so the largest top is the baseline, where zero-volume bars end.
        val base = tops.maxOrNull()!!
        assertTrue(tops[first] >= 0f && tops[first] < tops[second] && tops[second] < base)
        // Bar height above the baseline must scale with volume: 1400 / 600 ≈ 2.33, within 0.05.
        assertEquals(1400f / 600f, (base - tops[first]) / (base - tops[second]), 0.05f)
    }

    @Test
    fun summaryShowsUsValuesAndTabsSwitchBetweenStatsAndSummary() {
        // Stored in kg and cm; the summary shows 60 kg as 132 lbs (60 × 2.2046 ≈ 132.3), 70 kg as
        // 154 lbs and 170 cm as 67 in.
        user.userMetric = UserDataSource.UNIT_US
        user.weight = 70
        user.target_weight = 60
        user.height = 170
        user.activity = TYPE_LIGHT_EXERCISE
        user.target = TYPE_TARGET_LOSS_WEIGHT
        start()
        tap(R.id.navigation_stats)
        tap(R.id.btn_stats_data)
        assertEquals(R.id.navigation_stats_summary, at())
        assertEquals("Light exercise", text(R.id.tv_stats_user_level))
        assertEquals("US (lbs, in)", text(R.id.tv_stats_current_unit))
        assertEquals("67 in", text(R.id.tv_stats_user_height))
        assertEquals("154 lbs", text(R.id.tv_stats_user_real_weight))
        assertEquals("132 lbs", text(R.id.tv_stats_user_target_weight))
        assertEquals("Lose weight", text(R.id.tv_stats_target))

        // The progress tab returns to the stats page, and the stats header opens the profile.
        tap(R.id.btn_stats_progress)
        assertEquals(R.id.navigation_stats, at())
        tap(R.id.stat_header_root)
        assertEquals(R.id.navigation_profile, at())
    }
}
