/*
 * Drives the dashboard's workout screens under Robolectric in a 400 by 1600 dp window: the workout
 * tab, the paywall or player behind its start button, the all-exercises list, the single-exercise
 * screen and the workout-day screen. The top-level helpers walk the view tree: withText and texts
 * look only at shown views, and tapRow climbs from a matched text to its list row before clicking
 * it. Every test begins after standIn() in setUp and ends with resetStore() in tearDown, and reads
 * standIn()'s requests() and url() to check the calls made and the media addresses. Screens load
 * asynchronously, so tests poll with waitUntil or step the clock with advance before they assert.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import io.workout.fitnessapp.R
import io.workout.fitnessapp.advance
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.workout.allexercises.AllExercisesFragment
import io.workout.fitnessapp.dashboard.ui.workout.allexercises.SingleExerciseActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutday.WorkoutDayFragment
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FeedbackTrainActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.resetStore
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.subscribe
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA
import io.workout.fitnessapp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The shown TextView with this text in the tree, if any. */
fun View.withText(text: String): View? = when {
    // A hidden view hides its whole subtree, so the search stops here; matches are found
    // depth-first, and the first one in child order wins.
    !isShown -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** The texts of the shown TextViews with this id in the tree, in order. */
fun View.texts(id: Int): List<String> = when {
    // A matching TextView yields its one text, and other views recurse, so the list keeps
    // on-screen child order, e.g. the names of visible list rows from top to bottom; a matching id
    // on a hidden view gives nothing.
    this.id == id && this is TextView && isShown -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(id) }
    else -> emptyList()
}

/** Taps the row of the nearest list that shows this text. */
fun View.tapRow(text: String) {
    // Throws if no shown view has the text; the loop climbs parents until the view is a direct
    // child of a RecyclerView, i.e. the row's item view, and fails with a cast error if no
    // RecyclerView is above it.
    var row = withText(text)!!
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
    // Gives the click's follow-up 100 ms of clock before the caller asserts.
    advance(100)
}

/** The workout tab, the program's workout and the recommended ones, their gate, all exercises, single exercise, workout day. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WorkoutScreensTest {

    @Before
    fun setUp() {
        standIn()
    }

    @After
    fun tearDown() = resetStore()

    /**
     * The nav host's child fragments hold the current destination last, so this is the screen now
     * shown; last() throws if there are none.
     */
    private fun DashboardActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The dashboard with the workout tab chosen in the bottom bar, loaded. */
    private fun workoutTab(): DashboardActivity {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.navigation_workout).performClick()
        // Waits for the tab and for its loaded data, a current workout name and at least one
        // recommended row, so later reads don't see an empty screen.
        waitUntil {
            activity.screen() is WorkoutFragment && activity.text(R.id.tv_current_workout_name).isNotEmpty() &&
                activity.findViewById<RecyclerView>(R.id.list_recommend_workouts).childCount > 0
        }
        return activity
    }

    /** The workout tab's current workout opened on the workout-day screen. */
    private fun workoutDay(): DashboardActivity {
        val activity = workoutTab()
        // The current workout's more button opens its day screen; the extra 100 ms lets its lists
        // bind before tests read rows.
        activity.findViewById<View>(R.id.btn_workout_more).performClick()
        waitUntil { activity.screen() is WorkoutDayFragment }
        advance(100)
        return activity
    }

    @Test
    fun tabShowsTheProgramWorkoutAndFiveRecommended() {
        val activity = workoutTab()
        // Program 1 (the default userTrain) starts with "Cardio blast", 1500 s.
        assertEquals("Cardio blast", activity.text(R.id.tv_current_workout_name))
        // 1500 s is shown as 1500 / 60 = 25 min.
        assertEquals("25 min", activity.text(R.id.tv_current_workout_duration))
        val recommended = activity.findViewById<RecyclerView>(R.id.list_recommend_workouts)
        assertEquals(5, recommended.adapter!!.itemCount)
        // The tab must have fetched the program by id through this request path.
        assertTrue(standIn().requests().any { it.path == "/v1/workout-program/1" })

        // A recommended workout opens the same day screen as the current one, titled with the
        // tapped name.
        recommended.tapRow("Leg day")
        waitUntil { activity.screen() is WorkoutDayFragment }
        assertEquals("Leg day", activity.text(R.id.tv_workout_name))
    }

    @Test
    fun startOpensThePaywallUnlessPaidThenThePlayerAndItsFeedback() {
        // Without a subscription, start leads to the paywall destination with the workout passed
        // as JSON under WORKOUT_PLAYER_DATA, carrying the same id the player gets below; no
        // activity is launched.
        val unpaid = workoutTab()
        unpaid.findViewById<View>(R.id.btn_workout_start_player).performClick()
        waitUntil { unpaid.navController.currentDestination?.id == R.id.subscribe_screen_thirteen }
        val offered = unpaid.navController.currentBackStackEntry!!.arguments!!.getString(WORKOUT_PLAYER_DATA)
        assertEquals(5, Gson().fromJson(offered, Workout::class.java).id)
        assertNull(shadowOf(unpaid).nextStartedActivity)

        // A fresh dashboard is built after subscribe() so the tab reads the paid state.
        subscribe()
        val paid = workoutTab()
        paid.findViewById<View>(R.id.btn_workout_start_player).performClick()
        // The player is started for a result, which lets the tab react to what it returns.
        val player = shadowOf(paid).nextStartedActivityForResult.intent
        assertEquals(FlatExerciseActivity::class.java.name, player.component!!.className)
        assertEquals(5, Gson().fromJson(player.getStringExtra(WORKOUT_PLAYER_DATA), Workout::class.java).id)

        // The player ends with 777 and its three extras: the tab hands them on to the feedback.
        shadowOf(paid).receiveResult(player, 777,
            Intent().putExtra("workout_id", 5).putExtra("energy", 320).putExtra("length_train", "04:05"))
        val feedback = shadowOf(paid).nextStartedActivity
        assertEquals(FeedbackTrainActivity::class.java.name, feedback.component!!.className)
        assertEquals(5, feedback.getIntExtra("workout_id", 0))
        assertEquals(320, feedback.getIntExtra("energy", 0))
        assertEquals("04:05", feedback.getStringExtra("length_train"))
    }

    @Test
    fun allExercisesFilterByTagAndNameWithoutRepeats() {
        // The all-exercises page is one list that holds the query field, the tag list and the
        // exercise rows; the wait needs more than one item and bound tag rows.
        val activity = workoutTab()
        activity.findViewById<View>(R.id.btn_workout_all_exercises).performClick()
        waitUntil { activity.screen() is AllExercisesFragment }
        val list = activity.findViewById<RecyclerView>(R.id.list_page)
        waitUntil { list.adapter!!.itemCount > 1 && list.findViewById<RecyclerView>(R.id.list_exercises_tags).childCount > 0 }
        // names() reads only shown rows; search() types into the query field and gives the filter
        // 100 ms.
        fun names() = list.texts(R.id.tv_exercise_name)
        fun search(text: String) { list.findViewById<EditText>(R.id.edit_exercise_query).setText(text); advance(100) }

        // The program's three workouts use 13 exercises, 10 of them different.
        assertEquals(listOf("Jumping jacks", "Burpees", "Mountain climbers", "Jump squats", "Arm circles",
            "Squats", "Push-ups", "Plank", "Crunches", "Glute bridge"), names())
        // Tag and query filters combine: legs leaves the three leg exercises, and squ then narrows
        // them to the two whose names contain it.
        list.tapRow("legs")
        assertEquals(listOf("Jump squats", "Squats", "Glute bridge"), names())
        search("squ")
        assertEquals(listOf("Jump squats", "Squats"), names())
        list.tapRow("legs")  // a second tap clears the tag
        assertEquals(listOf("Jump squats", "Squats"), names())
        // arms together with squ matches nothing; clearing the query keeps arms chosen, which
        // leaves its two exercises.
        list.tapRow("arms")
        assertEquals(emptyList<String>(), names())
        list.findViewById<View>(R.id.iv_clear_exercise_query).performClick()
        advance(100)
        assertEquals(listOf("Arm circles", "Push-ups"), names())

        // A row tap opens the single-exercise screen with the exercise as JSON under the exercise
        // key.
        list.tapRow("Push-ups")
        val single = shadowOf(activity).nextStartedActivity
        assertEquals(SingleExerciseActivity::class.java.name, single.component!!.className)
        assertEquals("Push-ups", Gson().fromJson(single.getStringExtra("exercise"), Exercise::class.java).name)

        // Back with the search field focused and no keyboard leaves the screen.
        list.findViewById<EditText>(R.id.edit_exercise_query).requestFocus()
        // Both down and up are sent because back acts on the full key press.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        advance(100)
        assertTrue(activity.screen() is WorkoutFragment)
    }

    /**
     * A minimal exercise JSON with a 75 s duration, relative media paths and a 10 s preparation
     * time, shared by the single-exercise tests.
     */
    private val squats = """{"id":1,"name":"Squats","imageUrl":"/media/exercise.png","duration":75,"tags":["legs"],
        "description":"Feet apart.","video":{"url":"/media/exercise.mp4","previewDuration":5,"previewOffset":0},
        "preparationTime":10}"""

    @Test
    fun singleExerciseCountsDownAndClosesAtZero() {
        val activity = Robolectric.buildActivity(SingleExerciseActivity::class.java,
            Intent().putExtra("exercise", squats)).setup().get()
        // Trace: the 75 s duration shows one second less at once (74), then 01:13 one second
        // later; the screen is not finishing after 74 s in all but is after 75 s, so the 10 s
        // preparation time adds nothing here. The relative video path is prefixed with
        // standIn().url().
        advance(1_000)
        assertEquals("Feet apart.", activity.findViewById<TextView>(R.id.tv_train_guide).text.toString())
        assertEquals(standIn().url() + "/media/exercise.mp4",
            activity.findViewById<PlayerView>(R.id.video_view).player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals("01:13", activity.findViewById<TextView>(R.id.tv_exercise_time).text.toString())
        advance(73_000)
        assertFalse(activity.isFinishing)
        advance(1_000)
        assertTrue(activity.isFinishing)

        // Without an exercise the screen closes at once (a finish in onCreate skips the rest).
        assertTrue(Robolectric.buildActivity(SingleExerciseActivity::class.java, Intent()).create().get().isFinishing)
    }

    @Test
    fun singleExerciseKeepsOnePlayerWhileShownAndBuildsItAgainAfterStop() {
        // The controller is stepped by hand so the player can be checked at each lifecycle stage.
        val screen = Robolectric.buildActivity(SingleExerciseActivity::class.java, Intent().putExtra("exercise", squats))
        val view = screen.create().get().findViewById<PlayerView>(R.id.video_view)
        val player = view.player!!
        // The player that exists right after onCreate is still the one in place after start and
        // resume.
        screen.start().postCreate(null).resume()
        assertSame(player, view.player)
        screen.pause().resume()  // e.g. a dialog over the screen
        assertSame(player, view.player)
        assertNotEquals(Player.STATE_IDLE, player.playbackState)

        // Stopping leaves the old player idle, and the next start builds a new player that is no
        // longer idle.
        screen.pause().stop()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        screen.restart().start().resume()
        assertNotSame(player, view.player)
        assertNotEquals(Player.STATE_IDLE, view.player!!.playbackState)
    }

    @Test
    fun singleExerciseGoesOnFromItsRemainingTimeAfterRotation() {
        val screen = Robolectric.buildActivity(SingleExerciseActivity::class.java,
            Intent().putExtra("exercise", squats)).setup()
        fun shown() = screen.get().findViewById<TextView>(R.id.tv_exercise_time).text.toString()
        // After 10 s, the 74 s shown at the start is down to 64, shown as 01:04.
        advance(10_000)
        assertEquals("01:04", shown())
        // It starts again from the 64 s left, not from 75 s, showing a second less at once as at the first start.
        screen.recreate()
        advance(100)
        assertEquals("01:03", shown())
    }

    @Test
    fun workoutDayShowsTheWorkoutAndOpensOneBlockAtATime() {
        // workoutDay opens the current workout, Cardio blast, on its day screen.
        val activity = workoutDay()
        assertEquals("Cardio blast", activity.text(R.id.tv_workout_name))
        assertEquals("320 kcal", activity.text(R.id.tv_workout_energy))
        // The body tags are joined with a bullet padded by two spaces on each side.
        assertEquals("cardio  •  hiit", activity.text(R.id.tv_workout_body_tags))
        // Intervals (125 s, then 30 s recovery) and Finisher (90 s, recovery 0: no recovery entry).
        val timeline = activity.findViewById<RecyclerView>(R.id.graph_list)
        // Durations under a minute show in seconds, longer ones as whole minutes rounded down: 125
        // s is 2 min and 90 s is 1 min.
        assertEquals(listOf("2 min", "30 sec", "1 min"), timeline.texts(R.id.workout_graph_duration))

        val blocks = activity.findViewById<RecyclerView>(R.id.list_exercises)
        fun block(i: Int) = blocks.getChildAt(i)
        // opened() checks the exercise containers of the first two blocks.
        fun opened() = (0..1).map { block(it).findViewById<View>(R.id.exercise_container).visibility == View.VISIBLE }
        assertEquals(listOf(false, false), opened())
        block(0).findViewById<View>(R.id.btn_exercise_open_list).performClick()
        advance(100)
        assertEquals(listOf(true, false), opened())
        // Only the opened block's rows are shown, so texts sees just its three exercise videos.
        assertEquals(listOf("00:40", "00:45", "00:40"), blocks.texts(R.id.tv_video_duration))
        // Opening block 1 closes block 0, so at most one block is open at a time.
        block(1).findViewById<View>(R.id.btn_exercise_open_list).performClick()
        advance(100)
        assertEquals(listOf(false, true), opened())

        // A preview opens its inline video.
        val preview = block(1).findViewById<RecyclerView>(R.id.preview_list).getChildAt(0)
        preview.findViewById<View>(R.id.btn_preview_open).performClick()
        val video = preview.findViewById<PlayerView>(R.id.preview_exercise_view)
        assertTrue(video.isShown)
        // The relative media path is prefixed with standIn().url().
        assertEquals(standIn().url() + "/media/exercise.mp4",
            video.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())

        // On the day screen, start also leads an unpaid user to the paywall; back returns to the
        // day screen, and its own back button returns to the tab.
        activity.findViewById<View>(R.id.btn_workout_start).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.subscribe_screen_thirteen }
        activity.onBackPressed()
        waitUntil { activity.screen() is WorkoutDayFragment }
        activity.findViewById<View>(R.id.btn_workout_back).performClick()
        waitUntil { activity.screen() is WorkoutFragment }
    }

    @Test
    fun workoutDayVideoStopsWhenItsRowIsReboundOrItsBlockCloses() {
        val activity = workoutDay()
        val blocks = activity.findViewById<RecyclerView>(R.id.list_exercises)
        fun block(i: Int) = blocks.getChildAt(i)
        /** Opens the first video of block i (opening the block first) and returns its view. */
        fun openVideo(i: Int): PlayerView {
            block(i).findViewById<View>(R.id.btn_exercise_open_list).performClick()
            advance(100)
            val preview = block(i).findViewById<RecyclerView>(R.id.preview_list).getChildAt(0)
            preview.findViewById<View>(R.id.btn_preview_open).performClick()
            return preview.findViewById(R.id.preview_exercise_view)
        }

        // The blocks are bound again (as when the workout's blocks are updated).
        var video = openVideo(1)
        var player = video.player!!
        // Rebinding all rows must stop the player and hide the inline video.
        blocks.adapter!!.notifyDataSetChanged()
        advance(100)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertFalse(video.isShown)

        // The block is collapsed, or another block is opened.
        video = openVideo(0)
        player = video.player!!
        assertNotEquals(Player.STATE_IDLE, player.playbackState)
        // Collapsing the block stops its video, and so does opening block 1 while block 0 plays.
        block(0).findViewById<View>(R.id.btn_exercise_open_list).performClick()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        player = openVideo(0).player!!
        block(1).findViewById<View>(R.id.btn_exercise_open_list).performClick()
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
