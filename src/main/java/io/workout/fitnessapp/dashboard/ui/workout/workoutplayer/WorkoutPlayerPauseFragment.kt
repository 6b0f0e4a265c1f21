/*
 * Shows a 20-second rest countdown between exercises and moves to the next slide when it ends.
 * onResume starts the timer if none exists, and onPause cancels it. Each tick writes the whole
 * seconds left to tv_train_pause_timer and stores the remaining milliseconds. The add_seconds
 * button uses that stored value to build a longer timer. play() and pause() return false.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.workout.fitnessapp.R
import kotlinx.android.synthetic.main.fragment_workout_player_pause.view.*

class WorkoutPlayerPauseFragment : SlideFragment() {

    private var callback: ExercisePlayerCallback? = null

    override fun setSound(value: Boolean) {

    }

    override fun pause(): Boolean {
        return false
    }

    override fun setPlayerCallback(callback: ExercisePlayerCallback) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workout_player_pause, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.add_seconds.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                recreateTimer()
            }
        })
    }

    override fun play(): Boolean {
        return false
    }

    private var timer: CountDownTimer? = null
    // Remaining milliseconds from the latest tick; it is -1 until a timer has ticked.
    private var currentTime = -1L

    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun onStop() {
        super.onStop()
        timer = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        if(timer==null){
            timer = object : CountDownTimer(20000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks can arrive while no view is attached. The label is then skipped, but
                    // currentTime is still updated.
                    if (view == null) {

                    } else {
                        // Integer division drops the fraction, so 19999 ms shows as 19.
                        view!!.tv_train_pause_timer?.text = (millisUntilFinished / 1000).toString()
                    }
                    currentTime = millisUntilFinished
                }
                override fun onFinish() {
                    callback?.let {
                        it.scrollNextExercise()
                    }
                }
            }.start()
        }

    }

    // Replaces the running countdown with one that is 20 seconds longer than the time left. For
    // example, 7000 ms remaining gives a 27000 ms timer, so each press adds 20 seconds.
    fun recreateTimer(){
        if(currentTime>0){
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        }
        timer = object : CountDownTimer(
            20000 + currentTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (view == null) {

                } else {
                    view!!.tv_train_pause_timer?.text = (millisUntilFinished / 1000).toString()
                }
                currentTime = millisUntilFinished
            }
            override fun onFinish() {
                callback?.let {
                    it.scrollNextExercise()
                }
            }
        }.start()
    }
}
