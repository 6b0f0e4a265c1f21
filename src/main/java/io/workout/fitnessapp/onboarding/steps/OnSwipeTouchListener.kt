/*
 * Turns raw touch events into swipe callbacks. onTouch passes every event to a GestureDetector,
 * and the detector's fling handler decides the direction and calls onSwipeRight, onSwipeLeft,
 * onSwipeTop or onSwipeBottom.
 */
package io.workout.fitnessapp.onboarding.steps

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {

    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    abstract fun onSwipeRight()

    abstract fun onSwipeLeft()

    /**
     * Not abstract or open and has an empty body, so vertical swipes cause no action here.
     */
    fun onSwipeTop() {}

    fun onSwipeBottom() {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true claims the down event, so onTouch returns true and the view keeps
         * receiving the gesture's later events, which the detector needs in order to report a
         * fling.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * The axis with the larger travel decides the direction. That travel must exceed 100
         * pixels and its velocity must exceed 100 pixels per second. For example, diffX = -150,
         * diffY = 40 and velocityX = -800 counts as horizontal, and both limits pass, so
         * onSwipeLeft runs and the method returns true.
         */
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return result
        }
    }
}
