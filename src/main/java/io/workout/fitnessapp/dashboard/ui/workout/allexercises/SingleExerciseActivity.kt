/*
 * Plays one exercise's video full screen, looping, beside a countdown of the exercise's duration,
 * and closes itself when the countdown ends. onCreate reads the exercise from a JSON intent extra,
 * shows its description and builds the player. Tapping the overlay toggles playback and the pause
 * indicator. The timer and player are torn down in onPause and onStop and rebuilt in onStart and
 * onResume. Remaining seconds are held in currentTime and saved with the instance state, so a
 * rebuilt timer resumes where it left off rather than starting over.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.gson.Gson
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.utils.BASE_URL
import kotlinx.android.synthetic.main.activity_single_exercise.*

class SingleExerciseActivity : AppCompatActivity() {

    // Null means no player is held; onResume builds a new one only when this is null, and
    // releasePlayer clears it.
    private var simpleExoPlayer: SimpleExoPlayer? = null
    // Assigned only in onCreate once the extra is non-blank; initPlayer and recreateTimer both
    // read it.
    lateinit var exercise: Exercise
    // Null means no countdown exists; recreateTimer uses this as its guard, so cancelling must
    // also clear the field.
    private var countDownTimer: CountDownTimer? = null
    // Remaining seconds of the exercise, kept across recreation
    var currentTime: Long = 0L

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The key must match the one written in onSaveInstanceState; the value is remaining
        // seconds, not milliseconds. The timer onStart built from the full duration goes, so
        // onResume builds it again from the restored time.
        currentTime = savedInstanceState.getLong("time")
        releaseTimer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("time", currentTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_exercise)
        supportActionBar?.hide()
        // A missing or blank extra closes the screen before anything reads exercise.
        if (intent.getStringExtra("exercise").isNullOrBlank()) {
            finish()
            return
        } else {
            val gson = Gson()
            // Gson maps the JSON straight onto Exercise; malformed JSON throws here.
            exercise = gson.fromJson(intent.getStringExtra("exercise"), Exercise::class.java)
        }
        findViewById<TextView>(R.id.tv_train_guide).text = exercise.description
        findViewById<ImageView>(R.id.close_player).setOnClickListener {
            finish()
        }
        initPlayer()
        // Each tap flips between playing and paused, and the pause indicator shows only while
        // paused.
        findViewById<LinearLayout>(R.id.gradient_player).setOnClickListener {
            if (video_view.player != null) {
                if (video_view.player!!.isPlaying) {
                    pausePlayer()
                    findViewById<RelativeLayout>(R.id.player_pause).visibility = View.VISIBLE
                } else {
                    startPlayer()
                    findViewById<RelativeLayout>(R.id.player_pause).visibility =
                        View.GONE
                }
            }
        }
    }



    // Starts playback only if a player is attached and not already playing; returns true whatever
    // happened.
    fun play(): Boolean {
        if (video_view.player != null) {
            if (!video_view.player!!.isPlaying) {
                startPlayer()
            }
        }
        return true
    }

    // Pauses only if a player is attached and playing; returns true whatever happened.
    fun pause(): Boolean {
        if (video_view.player != null) {
            if (video_view.player!!.isPlaying) {
                pausePlayer()
            }
        }
        return true
    }

    // Clearing playWhenReady pauses without dropping the media, so startPlayer resumes from the
    // same position.
    private fun pausePlayer() {
        video_view.player?.playWhenReady = false
        video_view.player?.playbackState
    }

    private fun startPlayer() {
        video_view.player?.playWhenReady = true
        video_view.player?.playbackState
    }




    // Builds a fresh player, attaches it to the view and starts loading the exercise video;
    // onResume calls this again after onStop released the previous player.
    private fun initPlayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        video_view.player = simpleExoPlayer
        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }

            // The loading overlay shows only while buffering; ready, idle and ended states all
            // hide it.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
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
        video_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        simpleExoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        // The exercise's video path is appended to BASE_URL as is, with no separator added.
        val uri = Uri.parse(BASE_URL + exercise.video.url)
        val mediaSource = buildMediaSource(uri)
        simpleExoPlayer?.playWhenReady = true
        // Looping keeps the clip playing until the countdown finishes the activity.
        simpleExoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        // Resetting position and state makes each newly built player start the clip from the
        // beginning.
        simpleExoPlayer?.prepare(mediaSource, true, true)
        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
            }
        })
    }

    // Clearing the field afterwards is what lets onResume detect that a new player is needed.
    private fun releasePlayer() {
        simpleExoPlayer?.apply {
            stop()
            release()
            simpleExoPlayer = null
        }
        video_view.player?.release()
    }

    // The countdown stops whenever the screen leaves the foreground; currentTime keeps the last
    // ticked value for the rebuild.
    override fun onPause() {
        super.onPause()
        releaseTimer()
    }

    override fun onStop() {
        super.onStop()
        releaseTimer()
        releasePlayer()
    }

    // onStart and onResume both call recreateTimer; the second call finds the timer already set
    // and does nothing.
    override fun onStart() {
        super.onStart()
        recreateTimer()
    }

    // After onStop the player field is null, so returning to the screen rebuilds the player.
    override fun onResume() {
        super.onResume()
        if (simpleExoPlayer == null) initPlayer()
        recreateTimer()
    }

    // Counts down from currentTime if it is positive, else from the exercise's full duration,
    // ticking once a second. With a duration of 90 and currentTime 0 it runs 90,000 ms; after a
    // pause at 45 it runs 45,000 ms.
    fun recreateTimer() {
        if (countDownTimer == null) {
            val duration = exercise.duration
            val timeInSeconds = if (currentTime > 0) {
                currentTime.toInt()
            } else {
                duration
            }
            val miliSeconds = (timeInSeconds * 1000).toLong()
            countDownTimer = object : CountDownTimer(miliSeconds, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division floors, so a tick at 44,999 ms left stores 44.
                    currentTime = millisUntilFinished / 1000
                    // Shows minutes and seconds with two digits each, so 75 seconds reads 01:15.
                    findViewById<TextView>(R.id.tv_exercise_time).text = String.format(
                        "%02d:%02d",
                        currentTime / 60,
                        currentTime % 60
                    );

                }

                override fun onFinish() {
                    finish()
                }
            }.start()
        }
    }

    // A progressive source streams a single media file; "none" is sent as the user agent for its
    // requests.
    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(this, "none")
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    // Setting the field to null after cancelling is what lets recreateTimer build a new timer.
    fun releaseTimer() {
        countDownTimer?.apply {
            cancel()
            countDownTimer = null
        }
    }
}
