/*
 * Supplies ViewPager2 pages for a workout session from a list of SlideTrain items. A slide of type
 * 0 becomes a WorkoutPlayerFragment that receives its full video URL and duration as arguments.
 * Every other type becomes a WorkoutPlayerPauseFragment with no arguments. updateExerciseList
 * replaces the list and refreshes the pager.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.WorkoutPlayerFragment
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.WorkoutPlayerPauseFragment
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.model.SlideTrain
import io.workout.fitnessapp.utils.BASE_URL

class TrainSlidePager(private var fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    private var slides: List<SlideTrain> = emptyList()

    fun updateExerciseList(list: List<SlideTrain>) {
        this.slides = list
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return slides.size
    }

    /**
     * Takes a one-based position: getSlide(1) returns slides[0], while 0 or a value above the list
     * size throws IndexOutOfBoundsException.
     */
    fun getSlide(position: Int): SlideTrain = slides[position - 1]

    val items: List<SlideTrain> get() {
        return slides
    }

    override fun createFragment(position: Int): Fragment {
        // Return a NEW fragment instance in createFragment(int)
        var fragment: Fragment

        // slide type 0 is a video slide, 1 is a pause slide
        when(slides[position].slideType) {
            0 -> {
                fragment = WorkoutPlayerFragment()
                val bundle = Bundle()
                // The slide stores a relative video path, so BASE_URL is prefixed to form the
                // address the player gets.
                bundle.putString(SLIDE_VIDEO_URL, BASE_URL + slides[position].videoUrl)
                bundle.putInt(EXERCISE_DURATION, slides[position].duration)
                fragment.arguments = bundle
            }
            1 -> {
                fragment = WorkoutPlayerPauseFragment()
            }
            else -> fragment = WorkoutPlayerPauseFragment()
        }
        return fragment
    }

    companion object {
        /**
         * These are the argument keys under which createFragment stores the video URL and the
         * duration.
         */
        val SLIDE_VIDEO_URL: String = "slide_video_url"
        val EXERCISE_DURATION: String = "exercise_duration"

    }

}
