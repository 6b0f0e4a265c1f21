/*
 * Plays one exercise's looping video on a slide and counts down the exercise's length. onResume
 * builds an ExoPlayer for the SLIDE_VIDEO_URL argument and starts a CountDownTimer of
 * EXERCISE_DURATION seconds. onPause cancels the timer and releases the player, so each resume
 * starts both again. Whether the video is playing is passed to the callback's showPlayerControls,
 * and the end of the countdown calls scrollNextExercise.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.ui.workout.TrainSlidePager
import kotlinx.android.synthetic.main.fragment_workout_player.view.*

class WorkoutPlayerFragment : SlideFragment() {
    // Milliseconds left in the exercise countdown, updated on each one-second tick; it stays 0
    // until the first tick.
    var currentTime : Long = 0L
    private var simpleExoPlayer: SimpleExoPlayer? = null
    var callback: ExercisePlayerCallback? = null
    private var countDownTimer : CountDownTimer? = null

    override fun play(): Boolean {
        TODO("Not yet implemented")
    }

    // Works as a toggle: a playing video is paused and a paused one restarted, and the activity's
    // timers are held or released to match. Returns true in every case, even when no player is
    // attached yet.
    override fun pause(): Boolean {
        //validate
        if (view!!.video_view.player == null) return true
        if (view!!.video_view.player!!.isPlaying) {
            pausePlayer()
        } else {
            startPlayer()
        }
        return true
    }

    // The player's countdowns wait while the video is paused.
    private fun pausePlayer() {
        view!!.video_view.player?.playWhenReady = false
        view!!.video_view.player?.playbackState
        (activity as? ExercisePlayerActivity)?.holdTimers(true)
    }

    private fun startPlayer() {
        view!!.video_view.player?.playWhenReady = true
        view!!.video_view.player?.playbackState
        (activity as? ExercisePlayerActivity)?.holdTimers(false)
    }

    override fun setSound(value: Boolean) {
    }

    override fun setPlayerCallback(callback: ExercisePlayerCallback) {
        this.callback = callback
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workout_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the player is created in onResume, which always follows
    }

    // Needs the fragment's view, because it attaches the new player to video_view and wires
    // pause_btn. It is called from onResume and paired with releasePlayer in onPause.
    private fun initPlayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(requireContext()).build()

        view!!.video_view.setPlayer(simpleExoPlayer)
        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // The loading indicator shows only while buffering and is hidden for every other
                // state: idle, ready and ended.
                if (playbackState == Player.STATE_BUFFERING) {
                    view?.loading_state?.let {
                        view!!.loading_state.visibility = View.VISIBLE
                    }
                } else {
                    view?.loading_state?.let {
                        view!!.loading_state.visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
            }
        })

        // Fill stretches the video to the view's bounds and ignores its aspect ratio.
        view!!.video_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        simpleExoPlayer?.videoScalingMode =
            C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        val uri = Uri.parse(arguments?.getString(TrainSlidePager.SLIDE_VIDEO_URL))
        val mediaSource = buildMediaSource(uri)

        // Setting playWhenReady before prepare starts the clip as soon as it is ready.
        // REPEAT_MODE_ALL loops it while the slide is shown, and prepare also resets the position
        // and state.
        simpleExoPlayer?.playWhenReady = true
        simpleExoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        simpleExoPlayer?.prepare(mediaSource, true, true)
        // Each change in whether the video is actually playing goes to the callback, so the
        // controls can follow it.
        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                callback?.let { it -> it.showPlayerControls(isPlaying) }
            }
        })

        // The button only pauses; playback restarts through pause(), which toggles.
        view!!.pause_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pausePlayer()
            }
        })
    }


    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), "none")
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    private fun releasePlayer() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer?.stop()
            simpleExoPlayer?.release()
            simpleExoPlayer = null
        }
        view!!.video_view.player?.release()
    }

    // Both are torn down here and rebuilt in onResume, so leaving and returning restarts the video
    // and the full countdown instead of continuing them.
    override fun onPause() {
        super.onPause()
        releaseTimer()
        releasePlayer()

    }

    fun releaseTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        initPlayer()
        recreateTimer()
        // The video plays again, so countdowns that a pause held before the screen went away go on.
        (activity as? ExercisePlayerActivity)?.holdTimers(false)
    }

    // Does nothing while a timer exists, so repeated calls never stack timers. releaseTimer clears
    // the field first when a fresh timer is needed.
    fun recreateTimer(){
        if(countDownTimer!=null){
            return
        }
        // The length is EXERCISE_DURATION in seconds, or 40 when the key is absent, times 1000;
        // for example, 30 gives 30000 ms with a tick each second. Missing arguments throw
        // NullPointerException.
        countDownTimer =  object : CountDownTimer(
            (arguments?.getInt(TrainSlidePager.EXERCISE_DURATION,40)?:throw NullPointerException()) * 1000L,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                currentTime = millisUntilFinished
            }
            // When the exercise ends, the callback advances the slide pager.
            override fun onFinish() {
                callback?.let {
                    it.scrollNextExercise()
                }
            }
        }.start()
    }
}
