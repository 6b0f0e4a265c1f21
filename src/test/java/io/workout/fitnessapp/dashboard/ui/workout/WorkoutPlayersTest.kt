/*
 * Runs the flat and pager workout players and the feedback screen under Robolectric on the first
 * workout of the program read over HTTP from standIn().url(). playerIntent() passes that workout
 * as JSON in the WORKOUT_PLAYER_DATA extra. Tests then call advance() with millisecond amounts
 * that add up each exercise's preparation and working seconds, so each check lands between slide
 * changes, and read which slide, timer text and controls are shown or what result the activity
 * sets. The feedback test reads what the server received through standIn().feedbacks(), then
 * points the API URL system property at port 1 to check that the screen still closes.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonParser
import com.thefuntasty.hauler.HaulerView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.advance
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.ExercisePlayerActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FeedbackTrainActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.WorkoutPlayerFragment
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA
import io.workout.fitnessapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * The two players and the feedback, run on "Cardio blast" as the tab hands it over: Intervals
 * (Jumping jacks, Burpees, Mountain climbers; recovery 30 s) and Finisher (Jump squats, Burpees;
 * recovery 0), so six slides.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class WorkoutPlayersTest {

    @Before
    fun setUp() {
        standIn()
    }

    private fun playerIntent(): Intent {
        // Reads data.workouts[0] of the program served at /v1/workout-program/1.
        val program = JsonParser.parseString(URL(standIn().url() + "/v1/workout-program/1").readText())
        val workout = program.asJsonObject["data"].asJsonObject["workouts"].asJsonArray[0]
        // The workout goes to the player as a JSON string, not as a parsed object.
        return Intent().putExtra(WORKOUT_PLAYER_DATA, workout.toString())
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun flatPlayerWalksTheSlidesRestsAndEndsWith777() {
        val player = Robolectric.buildActivity(FlatExerciseActivity::class.java, playerIntent()).setup().get()
        // advance(0) runs work that is already due without moving time forward.
        advance(0)
        // Six progress segments, one per slide: three Intervals exercises, one rest and two
        // Finisher exercises.
        assertEquals(6, player.findViewById<ViewGroup>(R.id.progress_line).childCount)
        assertEquals(standIn().url() + "/media/exercise.mp4", player.findViewById<PlayerView>(R.id.flat_video_view)
            .player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.shown(R.id.prepare_workout))
        // The name field shows the slide after the current one: Burpees while Jumping jacks
        // prepares, and Mountain climbers once the skip makes Burpees current.
        assertEquals("Burpees", player.text(R.id.tv_train_exercise_name))

        player.findViewById<View>(R.id.flat_player_controls).performClick()  // skip Jumping jacks
        advance(0)
        assertEquals("Mountain climbers", player.text(R.id.tv_train_exercise_name))
        advance(5_000)  // Burpees: prepare 5 s, then 45 s
        assertTrue(player.shown(R.id.exercise_time_flat))
        assertEquals("00:45", player.text(R.id.tv_exercise_time))
        // 45 s of Burpees, 5 s of preparation and 40 s of Mountain climbers (90 s in all) bring
        // the run to the Intervals recovery.
        advance(45_000 + 5_000 + 40_000)  // Mountain climbers, then the block's recovery
        assertTrue(player.shown(R.id.pause_controls))
        assertEquals("00:30", player.text(R.id.tv_train_pause_timer))
        // During a rest a click on the controls is ignored, so the timer keeps counting from
        // 00:30.
        player.findViewById<View>(R.id.flat_player_controls).performClick()  // no skipping a rest
        advance(10_000)
        assertEquals("00:20", player.text(R.id.tv_train_pause_timer))
        // add_seconds lengthens the rest: 00:20 becomes 00:40.
        player.findViewById<View>(R.id.add_seconds).performClick()
        advance(0)
        assertEquals("00:40", player.text(R.id.tv_train_pause_timer))
        advance(40_000)
        assertEquals("Finisher", player.text(R.id.tv_unit_name))

        // Jump squats and Burpees, each 5 s + 45 s; the Finisher has no rest, so the run ends.
        advance(50_000)
        assertFalse(player.isFinishing)
        advance(50_000)
        // The run ends 50 s after the previous check, when the second Finisher exercise completes,
        // and the player finishes with result code 777.
        assertTrue(player.isFinishing)
        val result = shadowOf(player)
        assertEquals(777, result.resultCode)
        assertEquals(5, result.resultIntent.getIntExtra("workout_id", 0))
        assertEquals(320, result.resultIntent.getIntExtra("energy", 0))
        // Accepts any length from 03:00 to 04:59.
        assertTrue(result.resultIntent.getStringExtra("length_train")!!.matches(Regex("0[34]:\\d\\d")))
    }

    @Test
    fun playersCloseWithoutResultByTheExitDialogOrADrag() {
        val flatRun = Robolectric.buildActivity(FlatExerciseActivity::class.java, playerIntent()).setup()
        val flat = flatRun.get()
        flat.findViewById<View>(R.id.iv_exit_train).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button keeps the player running; the positive one closes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        advance(0)
        assertFalse(flat.isFinishing)
        flat.findViewById<View>(R.id.iv_exit_train).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(0)
        assertTrue(flat.isFinishing)
        // After destroy, advancing past the whole workout must change nothing. No result was set,
        // so the code stays RESULT_CANCELED.
        flatRun.pause().stop().destroy()
        advance(400_000)  // longer than the whole workout: a closed player plays no further slides
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flat).resultCode)

        val pagerRun = Robolectric.buildActivity(ExercisePlayerActivity::class.java, playerIntent()).setup()
        val pager = pagerRun.get()
        val hauler = pager.findViewById<HaulerView>(R.id.haulerView)
        val time = SystemClock.uptimeMillis()
        // A downward drag from y 100 to 700 on the HaulerView closes the pager player.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f,
            MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f).forEach { (action, y) ->
            hauler.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        assertTrue(pager.isFinishing)
        pagerRun.pause().stop().destroy()
        // The clock text is recorded after destroy, so any later change would come from a timer
        // still running.
        val shown = pager.text(R.id.tv_workout_common_time)
        advance(60_000)  // a closed player's timers neither tick nor turn its slides
        assertEquals(0, pager.findViewById<ViewPager2>(R.id.trainViewPager).currentItem)
        assertEquals(shown, pager.text(R.id.tv_workout_common_time))
    }

    @Test
    fun pagerPlayerWalksTheSameSlides() {
        val player = Robolectric.buildActivity(ExercisePlayerActivity::class.java, playerIntent()).setup().get()
        advance(0)
        val pager = player.findViewById<ViewPager2>(R.id.trainViewPager)
        assertEquals(6, player.findViewById<ViewGroup>(R.id.progress_line).childCount)
        assertTrue(player.shown(R.id.prepare_workout))
        assertEquals("Burpees", player.text(R.id.tv_train_exercise_name))

        // Slides change at 55 s, 105 s, 150 s (the rest), 170 s and 220 s; the checks fall in between.
        advance(15_500)  // the first slide prepares 15 s, then Jumping jacks run 40 s
        assertEquals("00:40", player.text(R.id.tv_exercise_time))
        advance(40_000)
        assertEquals(1, pager.currentItem)
        advance(50_000 + 45_000)  // Burpees and Mountain climbers, then the rest slide
        assertEquals(3, pager.currentItem)
        // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, here
        // position 3, the rest slide.
        val rest = player.supportFragmentManager.findFragmentByTag("f3")!!.requireView()
        assertTrue(rest.findViewById<View>(R.id.tv_train_pause_timer).isShown)
        advance(21_500)
        assertEquals(4, pager.currentItem)
        advance(50_000)
        assertEquals(5, pager.currentItem)
        // The last slide shows no next exercise.
        assertFalse(player.shown(R.id.workout_next_exercise))

        player.findViewById<View>(R.id.iv_exit_train).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun flatPlayerBackFromAwayShowsTheExerciseVideoAndBuildsNoPlayerMeanwhile() {
        val run = Robolectric.buildActivity(FlatExerciseActivity::class.java, playerIntent()).setup()
        val video = run.get().findViewById<PlayerView>(R.id.flat_video_view)
        advance(15_000)  // Jumping jacks: prepare 10 s, then 40 s
        // Going away and coming back must show the working timer and the exercise video again.
        run.pause().stop().restart().resume()
        advance(0)
        assertTrue(run.get().shown(R.id.exercise_time_flat))
        assertEquals(standIn().url() + "/media/exercise.mp4",
            video.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())

        run.pause().stop()
        // The player reference kept after stop must be the same one 60 s later: no new player is
        // built while the activity is away.
        val released = video.player
        advance(60_000)  // away while Burpees come up
        assertSame(released, video.player)
    }

    @Test
    fun pagerPlayerStartsAnExerciseWithoutPreparationAtOnce() {
        val workout = JsonParser.parseString(playerIntent().getStringExtra(WORKOUT_PLAYER_DATA)).asJsonObject
        // Sets Burpees' preparation to 0. At 55.5 s slide 1 shows no preparation, and its 45 s
        // timer starts at once.
        workout["blocks"].asJsonArray[0].asJsonObject["exercises"].asJsonArray[1].asJsonObject
            .addProperty("preparationTime", 0)  // Burpees
        val intent = Intent().putExtra(WORKOUT_PLAYER_DATA, workout.toString())
        val player = Robolectric.buildActivity(ExercisePlayerActivity::class.java, intent).setup().get()
        val pager = player.findViewById<ViewPager2>(R.id.trainViewPager)
        advance(55_500)
        assertEquals(1, pager.currentItem)
        assertFalse(player.shown(R.id.prepare_workout))
        assertEquals("00:45", player.text(R.id.tv_exercise_time))
        advance(45_000)
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun pagerPlayerHoldsTheCountdownWhileTheVideoIsPaused() {
        val player = Robolectric.buildActivity(ExercisePlayerActivity::class.java, playerIntent()).setup().get()
        val pager = player.findViewById<ViewPager2>(R.id.trainViewPager)
        advance(20_500)  // 15 s of preparation, then 5 s of Jumping jacks
        val slide = player.supportFragmentManager.findFragmentByTag("f0") as WorkoutPlayerFragment
        // The slide's pause button stops the countdown: 60 s later the pager is still on slide 0
        // and the timer still shows 00:35.
        slide.requireView().findViewById<View>(R.id.pause_btn).performClick()
        advance(60_000)
        assertEquals(0, pager.currentItem)
        assertEquals("00:35", player.text(R.id.tv_exercise_time))
        // A second call to pause() resumes. The remaining 35 s, plus a margin, move the pager to
        // slide 1.
        slide.pause()  // plays on
        advance(35_500)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun feedbackPostsTheAnswersAndClosesAlsoOnError() {
        // The extras have the same keys and kinds of values the flat player returns.
        val given = Intent().putExtra("workout_id", 5).putExtra("energy", 320).putExtra("length_train", "04:05")
        val feedback = Robolectric.buildActivity(FeedbackTrainActivity::class.java, given).setup().get()
        assertEquals("04:05", feedback.text(R.id.tv_train_time))
        assertEquals("320 kcal", feedback.text(R.id.tv_train_energy))
        feedback.findViewById<View>(R.id.btn_feedback_middle).performClick()
        feedback.findViewById<View>(R.id.btn_emoji_heart).performClick()
        feedback.findViewById<EditText>(R.id.feedback_edittext).setText("Good one")
        // Two increments and one decrement leave 200 ml.
        feedback.findViewById<View>(R.id.inc_water_glass).performClick()
        feedback.findViewById<View>(R.id.inc_water_glass).performClick()
        feedback.findViewById<View>(R.id.dec_water_glass).performClick()
        assertEquals("200 ml", feedback.text(R.id.tv_feedback_glass))
        feedback.findViewById<View>(R.id.btn_next_step).performClick()
        // The answers are posted off the main thread; the screen finishes once that completes.
        waitUntil { feedback.isFinishing }
        val posted = standIn().feedbacks().last()
        // The server got evaluation 2 and health 4 from the middle and heart buttons, with the
        // workout id and text.
        assertEquals(5, posted["workout_id"].asInt)
        assertEquals(2, posted["evaluation"].asInt)
        assertEquals(4, posted["health"].asInt)
        assertEquals("Good one", posted["text"].asString)

        // With the server out of reach the screen closes all the same.
        val failing = Robolectric.buildActivity(FeedbackTrainActivity::class.java, given).setup().get()
        // Only the click runs with the port-1 URL; finally restores the old value even if the
        // click throws, so later requests use the working server again.
        val api = System.getProperty("fitness.api.url")
        System.setProperty("fitness.api.url", "http://127.0.0.1:1")
        try {
            failing.findViewById<View>(R.id.btn_next_step).performClick()
        } finally {
            System.setProperty("fitness.api.url", api)
        }
        waitUntil { failing.isFinishing }
    }
}
