/*
 * Shows one exercise row with its image, name and duration, and reports taps on the row to an
 * OnExerciseClickListener. Views are looked up once at construction, and bind fills them for
 * whichever exercise the row now holds.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.utils.BASE_URL

class SectionHolder(inflater: LayoutInflater,
                    parent: ViewGroup,
                    var listener: OnExerciseClickListener?) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_exercise, parent, false)) {

    private var preview: ImageView? = null
    private var name: TextView? = null
    private var duration: TextView? = null

    init {
        preview = itemView.findViewById(R.id.iv_exercise_preview)
        name = itemView.findViewById(R.id.tv_exercise_name)
        duration = itemView.findViewById(R.id.tv_exericise_duration)
    }

    fun bind(exercise: Exercise) {
        // The image URL is BASE_URL joined with the exercise's path, and the gray drawable shows
        // until loading finishes.
        Glide.with(itemView.context)
            .load(BASE_URL + exercise.imageUrl)
            .placeholder(R.drawable.gray_background)
            .into(preview!!)
        name?.text = exercise.name
        // A nonzero quotient by 60 uses the minutes string with that quotient; otherwise the plain
        // string gets the raw value, so with integer durations 150 shows 2 and 45 shows 45.
        if (exercise.duration / 60 != 0) {
            duration?.text = itemView.context.getString(R.string.exercise_duration_min,
                exercise.duration / 60)
        } else {
            duration?.text = itemView.context.getString(R.string.exercise_duration,
                exercise.duration)
        }

        // This is set anew on every bind, so a recycled row reports the exercise it now shows.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onExerciseClicked(exercise)
            }

        })
    }
}
