/*
 * Runs a timed workout on one screen, slide by slide, reading the workout as JSON from the
 * launching intent and flattening its blocks into exercise slides and recovery slides. The flow
 * per exercise slide is a prepare countdown that loads the clip, then an exercise countdown; a
 * recovery slide gets a pause countdown instead. Each finished countdown calls setNextExercise,
 * which moves currentPosition forward and calls invalidateState to rebuild the screen. An overall
 * one-hour countdown runs alongside to measure elapsed time. The countdowns post their remaining
 * millis to the view model, whose observers draw the clocks; the last slide returns the workout
 * id, energy and elapsed time as a result.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.gson.Gson
import com.thefuntasty.hauler.HaulerView
import com.thefuntasty.hauler.setOnDragDismissedListener

import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.model.SlideTrain
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA

class FlatExerciseActivity : AppCompatActivity() {

    /**
     * A relay only: the timers post remaining millis into it, and the observers registered in
     * onCreate turn them into text.
     */
    private lateinit var viewModel: FlatExerciseViewModel

    /**
     * Null between releasePlayer and the next initPlayer; invalidateState reads null as the sign
     * to build a player.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null

    /**
     * The three phase timers below are cancelled by resetTimers before invalidateState starts the
     * one that matches currentState.
     */
    private var trainTimer: CountDownTimer? = null
    private var prepareTimer: CountDownTimer? = null
    private var pauseTimer: CountDownTimer? = null

    private var exerciseTimer: CountDownTimer? = null

    /**
     * Index into exercisesList; setNextExercise never moves it past the last index, and finishes
     * the screen instead.
     */
    private var currentPosition: Int = 0

    /**
     * Remaining millis of the overall one-hour countdown, written by the commonTrainTime observer;
     * elapsed time is one hour minus this.
     */
    private var trainMillis: Long = 0
    private var prepareMillis: Long = 0

    private var exerciseMillis: Long = 0
    private var pauseMillis: Long = 0

    /**
     * These values are what gets stored under the "state" key of the saved bundle.
     */
    private val STATE_PAUSE: String = "st_pause"
    private val STATE_PREPARE: String = "st_prepare"
    private val STATE_EXERCISE: String = "st_exercise"

    private var workout: Workout? = null

    /**
     * Blank means no phase yet; invalidateState turns it into STATE_PREPARE for the first slide.
     */
    private var currentState: String = ""


    private val exercisesList: ArrayList<SlideTrain> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flat_exercise)

        // A missing extra gives Gson a null string, which yields a null workout.
        workout =
            Gson().fromJson(intent.getStringExtra(WORKOUT_PLAYER_DATA), Workout::class.java)

        if (workout == null) {
            finish()
        }

        supportActionBar?.hide()

        // create() builds a new view model on each onCreate rather than fetching a retained one,
        // so progress survives recreation only through the saved bundle.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(FlatExerciseViewModel::class.java)

        // Keeps the block order, and within each block the exercise order; each exercise becomes
        // an exercise slide (type 0) carrying its block's name.
        workout?.blocks?.forEach { block ->
            block.exercises.forEach { exercise ->
                exercisesList.add(
                    SlideTrain(
                        exercise.duration, 0, exercise.preparationTime,
                        exercise.video.url, exercise.name, exercise.description,
                        exercise.imageUrl, block.name
                    )
                )
            }
            // The 1 marks a recovery slide; its duration is the block's recoveryTime and it has no
            // video or texts, so setNextExercise sends it to the pause phase.
            if (block.recoveryTime > 0) {
                exercisesList.add(SlideTrain(block.recoveryTime, 1, 0, "", "", "" , "" , "" ))
            }
        }


        // Shows elapsed, not remaining, time: 3,540,000 ms left gives (3,600,000 - 3,540,000) /
        // 1000 = 60 s, drawn as "01:00".
        viewModel.commonTrainTime.observe(this, Observer { millisUntilFinished ->
            trainMillis = millisUntilFinished
            val seconds = ((60 * 60 * 1000) - millisUntilFinished) / 1000
            findViewById<TextView>(R.id.tv_workout_common_time).text =
                String.format("%02d:%02d", seconds / 60, seconds % 60)
        })

        // Remaining exercise time: 65,000 ms gives 65 s, drawn as "01:05".
        viewModel.exerciseTime.observe(this, Observer { millisUntilFinished ->
            val seconds = millisUntilFinished / 1000
            findViewById<TextView>(R.id.tv_exercise_time).text =
                String.format("%02d:%02d", seconds / 60, seconds % 60)
        })

        // Also keeps pauseMillis current, so a saved bundle and the add-seconds button both see
        // the live remainder.
        viewModel.pauseTime.observe(this, Observer { millisUntilFinished ->
            pauseMillis = millisUntilFinished
            val seconds = millisUntilFinished / 1000
            findViewById<TextView>(R.id.tv_train_pause_timer).text =
                String.format("%02d:%02d", seconds / 60, seconds % 60)
        })

        findViewById<HaulerView>(R.id.haulerView)
            .setOnDragDismissedListener {
            finish()
        }

        // Tapping skips to the next slide at once; setNextExercise later swaps this listener for
        // one without the preview call, or removes it during a pause.
        findViewById<ConstraintLayout>(R.id.flat_player_controls).setOnClickListener {
            setNextExercise()
            setNextExercisePreview()
        }

        // Draws the bar before the first resume; invalidateState redraws it on each slide.
        refreshProgressLine()

        // Shows whole seconds only: 4,999 ms left is drawn as "4".
        viewModel.prepareTime.observe(this, Observer { millisUntilFinished ->
            val seconds = millisUntilFinished / 1000
            findViewById<TextView>(R.id.tv_workout_prepare_timer).text =
                seconds.toString()
        })


        // Extends the running pause by 20 s: with 15,000 ms left, the pause restarts from 35,000
        // ms. A nonzero pauseMillis makes initPauseTimer resume from it rather than from the
        // slide's duration.
        findViewById<CardView>(R.id.add_seconds).setOnClickListener {
            resetTimers()
            pauseMillis += 20000
            initPauseTimer()
        }


        // Asks before leaving; only the positive button closes the screen, and the negative one
        // just dismisses the dialog.
        findViewById<ImageView>(R.id.iv_exit_train).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.workout_train_exit_dialog_title))
            builder.setMessage(getString(R.string.workout_train_exit_dialog_message))

            builder.setCancelable(true)
            builder.setPositiveButton(
                getString(R.string.workout_train_exit_dialog_positive),
                DialogInterface.OnClickListener { dialog, id ->
                    finish()
                })

            builder.setNegativeButton(
                getString(R.string.workout_train_exit_dialog_negative),
                DialogInterface.OnClickListener { dialog, id ->
                    dialog?.dismiss()
                })

            val alertDialog = builder.create()
            alertDialog.show()
        }
    }

    /**
     * The framework calls this after onStart and before onResume, so invalidateState in onResume
     * already sees the restored slide, phase and millis.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        currentPosition = savedInstanceState.getInt("exercise_pos")
        currentState = savedInstanceState.getString("state")!!

        prepareMillis = savedInstanceState.getLong("prMillis")
        pauseMillis = savedInstanceState.getLong("paMillis")
        exerciseMillis = savedInstanceState.getLong("exMillis")
        trainMillis = savedInstanceState.getLong("trMillis")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("state", currentState)
        outState.putInt("exercise_pos", currentPosition)

        outState.putLong("prMillis", prepareMillis)
        outState.putLong("paMillis", pauseMillis)
        outState.putLong("exMillis", exerciseMillis)
        outState.putLong("trMillis", trainMillis)
    }

    /**
     * From API 24 the player lives from onStart to onStop, so the video keeps playing while the
     * screen is visible but not focused.
     */
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume rebuilds the screen from the fields alone: the current slide, its phase and
        // the saved millis.
        invalidateState()
    }

    private fun invalidateState() {

        // The phase timers are cancelled first so that two countdowns never both move the slide
        // on; initTrainTimer also refreshes the next-slide preview.
        resetTimers()
        hideAllViews()
        initTrainTimer()
        refreshProgressLine()

        findViewById<TextView>(R.id.tv_unit_name).text = exercisesList[currentPosition].unitName

        if (currentState.isBlank()) {
            currentState = STATE_PREPARE
        }

        // This rebuilds the player only after releasePlayer has set simpleExoPlayer to null, so a
        // slide change keeps the one player, and only on a started screen: onStart builds it for
        // a slide that changed while the screen was away.
        if (simpleExoPlayer == null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            initPlayer()
        }

        if (currentState == STATE_EXERCISE) {
            // Only a resume lands here mid-exercise, and its player may be a new one without a
            // clip, so the slide's video loads again as its countdown starts again.
            loadVideo()
            initExerciseTimer()

        } else if (currentState == STATE_PAUSE) {
            initPauseTimer()

        } else if (currentState == STATE_PREPARE) {
            initPrepareTimer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Below API 24 the player is released in onPause, and invalidateState rebuilds it on the
        // next resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing mid-workout would leave the countdowns turning slides, building players and at
        // last setting the result of a workout the user left.
        explodeAllTimers()
    }

    /**
     * Builds a player that starts as soon as it is ready and loops its clip, so a short clip
     * repeats for the whole exercise.
     */
    private fun initPlayer() {

        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        simpleExoPlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        simpleExoPlayer?.playWhenReady = true
        simpleExoPlayer?.repeatMode = Player.REPEAT_MODE_ALL

        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

                // The loading overlay is shown only while buffering and is hidden for every other
                // playback state.
                if (playbackState == Player.STATE_BUFFERING) {
                    findViewById<RelativeLayout>(R.id.loading_state)?.visibility = View.VISIBLE

                } else {
                    findViewById<RelativeLayout>(R.id.loading_state)?.visibility = View.GONE
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
            }
        })

        findViewById<PlayerView>(R.id.flat_video_view).player = simpleExoPlayer
        findViewById<PlayerView>(R.id.flat_video_view)?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
    }

    /**
     * Releases the player that the view holds, then clears the field so that invalidateState or
     * onStart builds a new one.
     */
    private fun releasePlayer() {
        val player: Player? = findViewById<PlayerView>(R.id.flat_video_view).player
        player?.release()
        simpleExoPlayer = null
    }

    /**
     * Builds a progressive source for one video file URI, using the default data source factory
     * with the user agent "none".
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, "none")
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * Always starts from the slide's full duration, so a resumed exercise begins its count again.
     */
    private fun initExerciseTimer() {
        exerciseTimer?.cancel()
        exerciseTimer = null

        findViewById<TextView>(R.id.tv_train_guide).text = exercisesList[currentPosition].guideDesc

        findViewById<LinearLayout>(R.id.exercise_time_flat).visibility = View.VISIBLE

        // Duration is in seconds and ticks every second: 30 gives a 30,000 ms countdown.
        exerciseTimer = object : CountDownTimer(exercisesList[currentPosition].duration * 1000L, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                viewModel.postExerciseTime(millisUntilFinished)
            }

            // Moves to the next slide; its prepare or pause phase starts through invalidateState.
            override fun onFinish() {
                exerciseMillis = 0
                findViewById<LinearLayout>(R.id.exercise_time_flat).visibility = View.GONE
                setNextExercise()
            }
        }

        exerciseTimer?.start()
    }

    /**
     * Shows the pause overlay and counts down the recovery time, keeping pauseMillis current on
     * each tick so that the pause can be saved or extended.
     */
    private fun initPauseTimer() {

                pauseTimer?.cancel()
                pauseTimer = null

                hideAllViews()
                findViewById<View>(R.id.flat_player_pause).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.pause_controls).visibility = View.VISIBLE

                // Zero means no pause is in progress, because onFinish clears it. A fresh recovery
                // pause therefore counts down the recovery slide's duration (the block's
                // recoveryTime), while a restored or extended pause resumes from pauseMillis.
                if (pauseMillis == 0L) {
                    pauseMillis = exercisesList[currentPosition].duration * 1000L
                }

                pauseTimer = object : CountDownTimer(pauseMillis, 1000) {

                    override fun onTick(millisUntilFinished: Long) {
                        pauseMillis = millisUntilFinished
                        viewModel.postPauseTime(millisUntilFinished)
                    }

                    // pauseMillis is cleared before moving on, so the next recovery slide starts
                    // from its own duration.
                    override fun onFinish() {
                        pauseMillis = 0

                        setNextExercise()
                        findViewById<View>(R.id.flat_player_pause).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.pause_controls).visibility = View.GONE
                    }
                }
                pauseTimer?.start()
        }

    /**
     * Hides the phase panels but not the pause overlay, which only the pause timer's onFinish
     * hides.
     */
    private fun hideAllViews() {
        findViewById<ConstraintLayout>(R.id.prepare_workout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.exercise_time_flat).visibility = View.GONE
        findViewById<LinearLayout>(R.id.pause_controls).visibility = View.GONE
    }

        /**
         * Cancels without clearing the references; each init method cancels and replaces its own
         * timer. The overall timer is left running here.
         */
        private fun resetTimers() {
            prepareTimer?.cancel()
            pauseTimer?.cancel()
            exerciseTimer?.cancel()
        }

        /**
         * Restarts the overall countdown from the last observed remainder, so slide changes and
         * resumes keep the elapsed total.
         */
        private fun initTrainTimer() {

            trainTimer?.cancel()
            trainTimer = null

            setNextExercisePreview()

            // Zero means the workout has not started yet, so the countdown begins at one hour
            // (3,600,000 ms).
            if (trainMillis == 0L) {
                trainMillis = 60 * 60 * 1000L
            }

            trainTimer = object : CountDownTimer(trainMillis, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    viewModel.postCommonTime(millisUntilFinished)
                }

                // Resets the remainder only; the countdown is not restarted.
                override fun onFinish() {
                    trainMillis = 60 * 60 * 1000L
                }
            }

            trainTimer?.start()
        }


        /**
         * Shows the prepare panel and counts down the slide's preparation time before the exercise
         * phase.
         */
        private fun initPrepareTimer() {

            prepareTimer?.cancel()
            prepareTimer = null

            findViewById<ConstraintLayout>(R.id.prepare_workout).visibility = View.VISIBLE
            // The prepare phase loads a slide's video; a resume mid-exercise loads it again.
            loadVideo()

            // The preparation time is in seconds: 10 gives 10,000 ms. With a preparation time of
            // 0, Android's CountDownTimer calls onFinish at once, so the exercise starts right
            // away.
            prepareTimer =
                object : CountDownTimer(exercisesList[currentPosition].preparationTime * 1000L, 1000) {

                    override fun onTick(millisUntilFinished: Long) {
                        viewModel.postPrepareTime(millisUntilFinished)

                    }
                    // The state is set to exercise only after the exercise timer has started, so a
                    // save during prepare still restores the prepare phase.
                    override fun onFinish() {
                        findViewById<ConstraintLayout>(R.id.prepare_workout).visibility = View.GONE
                        initExerciseTimer()
                        currentState = STATE_EXERCISE
                    }
                }
            prepareTimer?.start()
        }

        /**
         * Loads the current slide's clip, joined to BASE_URL, into the existing player; it does
         * nothing while the player is null.
         */
        private fun loadVideo() {
            val uri = Uri.parse(BASE_URL + exercisesList[currentPosition].videoUrl)
            val mediaSource = buildMediaSource(uri)
            // Resets both position and state, so the new clip starts from its beginning.
            simpleExoPlayer?.prepare(mediaSource, true, true)
            simpleExoPlayer?.playWhenReady = true
        }

        /**
         * Rebuilds one equal-weight segment per slide each time, after removing the old segments.
         */
        private fun refreshProgressLine() {
            val progressContainer = findViewById<ViewGroup>(R.id.progress_line)
            progressContainer.removeAllViews()
            var viewIndex = 0

            exercisesList.forEach { train ->


                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f)

                // Segments up to and including the current one are purple: with 5 slides and
                // currentPosition 2, three are purple and two are white.
                if (viewIndex <= currentPosition) {
                    val view = View.inflate(this, R.layout.decorview_player_progress_purple, null)
                    view.layoutParams = params
                    progressContainer.addView(view)
                } else {
                    val view = View.inflate(this, R.layout.decorview_player_progress_white, null)
                    view.layoutParams = params
                    progressContainer.addView(view)
                }
                viewIndex++

            }
        }

        /**
         * Shows the slide after the current one, or hides the preview on the last slide.
         */
        private fun setNextExercisePreview() {
            if (currentPosition + 1 < exercisesList.size) {
                findViewById<ConstraintLayout>(R.id.workout_next_exercise).visibility = View.VISIBLE
                val train: SlideTrain = exercisesList[currentPosition + 1]

                // An exercise slide shows its name and image from BASE_URL; a recovery slide shows
                // a fixed pause image and the recovery label.
                if (train.slideType == 0) {
                    findViewById<TextView>(R.id.tv_train_exercise_name).text = train.name
                    Glide.with(WorkoutApp.applicationContext())
                        .load(BASE_URL + train.previewImage)
                        .placeholder(R.drawable.gray_background)
                        .into(findViewById<ImageView>(R.id.iv_next_exercise_preview))
                } else {
                    findViewById<ImageView>(R.id.iv_next_exercise_preview)
                        .setImageResource(R.drawable.pause_background)
                    findViewById<TextView>(R.id.tv_train_exercise_name)
                        .text = getString(R.string.workout_graph_recovery)
                }

            } else {
                findViewById<ConstraintLayout>(R.id.workout_next_exercise).visibility = View.GONE
            }
        }

        /**
         * Advances one slide, or on the last one returns the result and closes the screen. An
         * exercise slide goes to prepare with tap-to-skip; a recovery slide goes to pause, with
         * tapping turned off.
         */
        private fun setNextExercise() {
            // With 4 slides, positions 0 to 2 advance, and position 3 finishes the workout.
            if (currentPosition < exercisesList.size - 1) {
                currentPosition++

            } else {
                val resultIntent = Intent()

                // Elapsed whole seconds of the one-hour countdown: 600,000 ms left gives 3,000 s,
                // written as "50:00".
                val seconds = ((60 * 60 * 1000) - trainMillis) / 1000
                resultIntent.putExtra("workout_id", workout?.id)
                resultIntent.putExtra("energy", workout?.kcal_count)
                resultIntent.putExtra("length_train", String.format("%02d:%02d", seconds / 60, seconds % 60))

                explodeAllTimers()
                // The calling screen receives the workout id, energy and elapsed time under result
                // code 777.
                setResult(777, resultIntent)
                finish()
                return
            }

            if (exercisesList[currentPosition].slideType == 0) {
                currentState = STATE_PREPARE
                findViewById<ConstraintLayout>(R.id.flat_player_controls).setOnClickListener {
                    setNextExercise()
                }

            } else {
                currentState = STATE_PAUSE
                findViewById<ConstraintLayout>(R.id.flat_player_controls).setOnClickListener(null)

            }

            // invalidateState redraws the progress bar itself, so the call after it draws the same
            // bar again.
            invalidateState()
            refreshProgressLine()
        }

        /**
         * Cancels all four countdowns and clears their references, the overall one included, so
         * that no callback can move slides or set a result later.
         */
        private fun explodeAllTimers() {
            prepareTimer?.cancel()
            prepareTimer = null

            pauseTimer?.cancel()
            pauseTimer = null

            exerciseTimer?.cancel()
            exerciseTimer = null

            trainTimer?.cancel()
            trainTimer = null
        }
    }
