/*
 * Plays a workout passed as JSON in the intent by turning its blocks into a flat list of slides
 * and driving them with countdown timers. Each block gives one slide per exercise, plus a recovery
 * slide when the block has recovery time, and a ViewPager2 shows the slides. Each page selection
 * redraws the progress strip, shows the next exercise and starts a preparation countdown that
 * hands over to the exercise countdown. When the exercise countdown ends, the pager moves to the
 * next slide, which repeats the cycle. A separate clock counts total elapsed seconds and survives
 * recreation, and slide fragments call back through ExercisePlayerCallback.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.thefuntasty.hauler.HaulerView
import com.thefuntasty.hauler.setOnDragDismissedListener
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.ui.workout.TrainSlidePager
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.model.SlideTrain
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA

class ExercisePlayerActivity : AppCompatActivity(), ExercisePlayerCallback {

    /**
     * Set to the progress-strip view of the selected slide on each page change.
     */
    private var progressPosition: View? = null
    /**
     * prepareTimer runs the preparation overlay, trainTimer the total-time clock and exerciseTimer
     * the current slide's exercise countdown; each is cancelled before it is replaced.
     */
    private  var prepareTimer: CountDownTimer? = null
    private  var trainTimer: CountDownTimer? = null
    private var exerciseTimer: CountDownTimer? = null
    // Seconds left of the slide's exercise, and whether its paused video holds the countdowns.
    private var exerciseLeft = 0
    private var held = false
    /**
     * Assigned in prepareSlides, which onCreate runs before setPagerListener, so the page callback
     * always finds it set.
     */
    lateinit var pagerAdapter: TrainSlidePager

    /**
     * Total elapsed seconds: one is added per trainTimer tick, and the value is saved and restored
     * across recreation.
     */
    private var commonTime = 0
    private var workout : Workout? = null


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_player)

        // Gson yields null here when the extra is absent.
        workout = Gson().fromJson(intent.getStringExtra(WORKOUT_PLAYER_DATA), Workout::class.java)

        // finish() does not return from onCreate, so the rest of it still runs; with a null
        // workout, prepareSlides builds an empty slide list.
        if(workout == null)
        {
            finish()
        }


        supportActionBar?.hide()
        findViewById<ImageView>(R.id.iv_exit_train).setOnClickListener { finish() }

        // The adapter must exist before the page listener, which reads pagerAdapter on every
        // selection.
        prepareSlides()
        initTrainTimer()
        setPagerListener()
        val haulerView = findViewById<HaulerView>(R.id.haulerView)
        haulerView.setOnDragDismissedListener {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onRestoreInstanceState.
        outState.putInt("commonTime", commonTime)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.e("mydes", "Restored")
        // This runs after onCreate has started trainTimer, so the clock goes on from the restored
        // count instead of from zero.
        commonTime = savedInstanceState.getInt("commonTime")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Else the countdowns go on ticking into the closed (or rotated away) activity and
        // turning its pager.
        stopTrainTimer()
        stopExerciseTimer()
        prepareTimer?.cancel()
    }

    fun showHidePauseScreen(show:Boolean)
    {
        if(show) {
            findViewById<RelativeLayout>(R.id.pause_layer).isVisible = true
        }else{
            findViewById<RelativeLayout>(R.id.pause_layer).isGone     = true
        }
    }

    private fun setPagerListener() {
        val trainPager2 = findViewById<ViewPager2>(R.id.trainViewPager)

        trainPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {


                super.onPageSelected(position)
                // The strip is rebuilt from scratch on every selection, with one view per slide,
                // and its weightSum is then set to the slide count.
                val progressLayer =
                    findViewById<ViewGroup>(R.id.progress_line)
                progressLayer.removeAllViews()

                // Passed slides are purple, the current and upcoming ones white
                for (i in 0 until pagerAdapter.itemCount)
                {
                    var progressDecore : View? = null

                    if(i < position)
                    {
                         progressDecore = View.inflate(this@ExercisePlayerActivity, R.layout.decorview_player_progress_purple, null)
                    }
                    else
                    {
                        if (i > position) {
                            progressDecore =
                                View.inflate(
                                    this@ExercisePlayerActivity,
                                    R.layout.decorview_player_progress_white,
                                    null
                                )
                        }
                        else if(i == position)
                        {
                            progressDecore =
                                View.inflate(
                                    this@ExercisePlayerActivity,
                                    R.layout.decorview_player_progress_white,
                                    null
                                )
                            progressPosition = progressDecore
                        }
                    }

                    progressLayer.addView(progressDecore)
                }
                (progressLayer as LinearLayout).weightSum = pagerAdapter.itemCount.toFloat()

                // Shows a preview of the following slide; on the last slide the preview panel is
                // hidden.
                if (position < pagerAdapter.items.size - 1)
                {
                    setNextExercise(
                        pagerAdapter.items[position + 1]
                    )
                }
                else
                {
                    setNextExercise(null)
                }

                // There are three cases. The first slide always gets a 15-second preparation with
                // its label, and later exercise slides (type 0) use their own preparation time
                // with swiping allowed. Any other slide type gets no overlay or countdown from the
                // activity, locks swiping and is handed this activity as its callback. For
                // example, preparationTime 10 and duration 30 gives a 10-second overlay, then a
                // 30-second countdown, then a scroll.
                if (position == 0)
                {
                    showPreparationTimer(true, 15, pagerAdapter.items[position].duration, true)
                }
                else if(pagerAdapter.items[position].slideType == 0)
                {
                    lockSwipe(false)
                    findViewById<LinearLayout>(R.id.gradient_player).isVisible = true
                    showPreparationTimer(true, pagerAdapter.items[position].preparationTime, pagerAdapter.items[position].duration, false )
                }
                else
                {
                    // exerciseDuration takes its default of 0 here, so no exercise countdown runs
                    // for this slide.
                    showPreparationTimer(false, 0)

                    val fm = supportFragmentManager
                    // ViewPager2 tags its fragments as "f" + position
                    val f = fm.findFragmentByTag("f" + findViewById<ViewPager2>(R.id.trainViewPager).currentItem)
                    // If the fragment for this position has not been created yet, no callback is
                    // set.
                    if (f is SlideFragment) {
                        f.setPlayerCallback(this@ExercisePlayerActivity)
                    }

                    lockSwipe(true)
                    findViewById<LinearLayout>(R.id.gradient_player).isGone = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

            }
        })
    }

    private fun showPreparationTimer(
        visible: Boolean,
        duration: Int,
        exerciseDuration: Int = 0,
        showPrepareLabel: Boolean = false,
    ) {

       // Cancels any running exercise countdown and hides its label, so leaving a slide
       // mid-exercise cannot later trigger scrollNextExercise from the old slide; the new slide's
       // exercise starts whole and unheld.
       startExerciseTimer(0)
       // Seeded here so that a hold during preparation resumes with the full exercise length.
       exerciseLeft = exerciseDuration
       held = false

        // Cancelled so that the old slide's onFinish cannot start an exercise countdown on the new
        // slide.
        prepareTimer?.let {
            it.cancel()
            prepareTimer = null
        }

        if(visible)
        {
            findViewById<ConstraintLayout>(R.id.prepare_workout).isVisible = true
        }
        else
        {
            findViewById<ConstraintLayout>(R.id.prepare_workout).isGone = true
        }

        if(showPrepareLabel){
            findViewById<TextView>(R.id.prepare_label).isVisible = true
        }
        else
        {
            findViewById<TextView>(R.id.prepare_label).isGone = true
        }

        // With duration 0 the overlay goes and the exercise countdown starts at once; a rest slide
        // passes no exercise duration, so its countdown stays hidden.
        if (duration > 0)
        {
            // The label shows whole seconds rounded down, so 1500 ms left shows 1.
            prepareTimer = object : CountDownTimer(
                (duration) * 1000L,
                1000
            ) {

                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.tv_workout_prepare_timer).text =
                        (millisUntilFinished / 1000).toString()
                }

                override fun onFinish() {
                    findViewById<ConstraintLayout>(R.id.prepare_workout).isGone = true
                    // Preparation is over, so the exercise countdown starts with the length
                    // captured for this slide.
                    startExerciseTimer(exerciseDuration)
                }
            }

            prepareTimer!!.start()
        }
        else
        {
            findViewById<ConstraintLayout>(R.id.prepare_workout).isGone = true
            startExerciseTimer(exerciseDuration)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    /**
     * The second SlideTrain argument is 0 for exercise slides and 1 for recovery slides, which is
     * the slideType that onPageSelected tests. For example, a block with 3 exercises and
     * recoveryTime 30 gives 4 slides, the last being a 30-second recovery.
     */
    private fun prepareSlides() {
            pagerAdapter = TrainSlidePager(this)
        val dataForViewer = ArrayList<SlideTrain>()

        workout?.blocks?.forEach { itemBlock ->
            itemBlock.exercises.forEach { itemExercise ->
                dataForViewer.add(
                    SlideTrain(
                        itemExercise.duration,
                        0,
                        itemExercise.preparationTime,
                        itemExercise.video.url,
                        itemExercise.name,
                        itemExercise.description,
                        itemExercise.imageUrl,
                        itemBlock.name
                    )
                )
            }

            // Recovery slide after the block's exercises
            if (itemBlock.recoveryTime > 0) {

                dataForViewer.add(
                    SlideTrain(
                        itemBlock.recoveryTime,
                        1
                    )
                )
            }
        }

        // The list is filled before the adapter is attached, so the pager's first selection
        // already sees every slide.
        pagerAdapter.updateExerciseList(dataForViewer)
        val trainPager2 = findViewById<ViewPager2>(R.id.trainViewPager)
        trainPager2.adapter = pagerAdapter
    }


    /**
     * The clock runs for one hour per timer instance and counts ticks rather than reading wall
     * time. For example, commonTime 75 shows "01:15". Holding the slide timers does not stop this
     * clock.
     */
    private fun initTrainTimer()
    {
        trainTimer?.let {
            it.cancel()
            trainTimer = null
        }



        trainTimer = object : CountDownTimer(
            (3600 * 1) * 1000L,
            1000
        ) {

            override fun onTick(millisUntilFinished: Long) {

                commonTime++
                findViewById<TextView>(R.id.tv_workout_common_time).text =
                    String.format("%02d:%02d",
                        (commonTime/60),
                        (commonTime%60))
            }

            override fun onFinish() {
                findViewById<ConstraintLayout>(R.id.prepare_workout).isGone = true

            }
        }

        (trainTimer as CountDownTimer).start()
    }

    /**
     * A value of 0 hides the label and leaves no timer running. Any other value shows an mm:ss
     * countdown and scrolls to the next slide when it reaches the end.
     */
    internal fun startExerciseTimer(exerciseTime: Int)
    {
        exerciseTimer?.let {
            it.cancel()
            exerciseTimer = null
        }

        if(exerciseTime == 0)
        {
            findViewById<TextView>(R.id.tv_exercise_time).isGone = true
        }
        else
        {
            findViewById<TextView>(R.id.tv_exercise_time).isVisible = true
            exerciseTimer = object : CountDownTimer(
                (exerciseTime * 1000.toLong()),
                1000
            ) {

                override fun onTick(millisUntilFinished: Long) {
                    val sec = millisUntilFinished/1000
                    // Rounded up so that a resume does not lose a partly used second. For example,
                    // 29400 ms left shows 00:29 but keeps exerciseLeft at 30.
                    exerciseLeft = ((millisUntilFinished + 999) / 1000).toInt()
                    findViewById<TextView>(R.id.tv_exercise_time).text =
                        String.format("%02d:%02d",
                            (sec/60),
                            (sec%60))
                }

                override fun onFinish() {
                    // On the last slide scrollNextExercise does nothing, so the player stays on
                    // that slide.
                    stopExerciseTimer()
                    scrollNextExercise()
                }
            }

            (exerciseTimer as CountDownTimer).start()
        }
    }

    private fun stopTrainTimer() {
        trainTimer?.let {
            it.cancel()
            trainTimer = null
        }
    }

    internal fun stopExerciseTimer() {
        exerciseTimer?.let {
            it.cancel()
            exerciseTimer = null
        }
    }

    // Pausing the slide's video holds its countdowns; playing it again, or the slide coming back
    // after the screen was away, goes on with the exercise from the seconds it had left.
    internal fun holdTimers(hold: Boolean)
    {
        // A repeated call with the same state is ignored, so a second resume cannot restart the
        // countdown from a stale value.
        if (hold == held) return
        held = hold
        // Both countdowns stop. On resume any remaining preparation is skipped and the exercise
        // runs for exerciseLeft seconds. For example, a pause during a 10-second preparation for a
        // 30-second exercise resumes straight into a 30-second countdown.
        prepareTimer?.cancel()
        stopExerciseTimer()
        if (!hold)
        {
            findViewById<ConstraintLayout>(R.id.prepare_workout).isGone = true
            startExerciseTimer(exerciseLeft)
        }
    }

    /**
     * A null slide hides the preview panel; otherwise Glide loads BASE_URL plus the preview path,
     * with a gray placeholder until it arrives.
     */
    private fun setNextExercise(exercise: SlideTrain?)
    {
       if(exercise != null)
       {
           findViewById<ConstraintLayout>(R.id.workout_next_exercise)
               .isVisible = true

           Glide.with(WorkoutApp.applicationContext())
               .load(
                   BASE_URL + exercise.previewImage
               )
               .placeholder(R.drawable.gray_background)
               .into(this.findViewById(R.id.iv_next_exercise_preview))

           this.findViewById<TextView>(R.id.tv_train_exercise_name)
               .text = exercise.name
           this.findViewById<TextView>(R.id.tv_unit_name)
               .text = exercise.unitName

       }
        else
       {
           findViewById<ConstraintLayout>(R.id.workout_next_exercise)
               .isGone = true
       }
    }

    /**
     * The smooth scroll fires onPageSelected, which resets the timers for the new slide; on the
     * last slide nothing happens.
     */
    override fun scrollNextExercise() {

        if( findViewById<ViewPager2>(R.id.trainViewPager).currentItem < pagerAdapter.itemCount - 1)
            findViewById<ViewPager2>(R.id.trainViewPager).setCurrentItem(
                findViewById<ViewPager2>(R.id.trainViewPager).currentItem + 1,
                true
            )
    }

    /**
     * Only user swipes are blocked; setCurrentItem from scrollNextExercise still moves the pager.
     */
    override fun lockSwipe(value: Boolean) {
        findViewById<ViewPager2>(R.id.trainViewPager).isUserInputEnabled = !value
    }

    /**
     * This method, hideTimer and hideGradient have empty bodies here, so calls to them change
     * nothing.
     */
    override fun showPlayerControls(value: Boolean) {
    }

    override fun hideTimer() {

    }

    override fun hideGradient(value: Boolean) {


    }
}
