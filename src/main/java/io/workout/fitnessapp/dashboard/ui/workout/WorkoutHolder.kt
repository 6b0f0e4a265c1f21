/*
 * Binds one recommended workout into an item_recommend_workout row. Child views are looked up once
 * when the holder is created, and bind fills them and reports taps to the given listener.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.utils.BASE_URL

class WorkoutHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private var listener: OnWorkoutClickListener
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recommend_workout, parent, false)) {
    private var preview: ImageView? = null
    private var name: TextView? = null
    private var duration: TextView? = null

    init {
        preview = itemView.findViewById(R.id.iv_recommend_workout_preview)
        name = itemView.findViewById(R.id.tv_recommend_workout_name)
        duration = itemView.findViewById(R.id.tv_recommend_workout_duration)
    }

    fun bind(workout: Workout) {

        Glide.with(itemView.context).load(BASE_URL + workout.imageUrl)
            .placeholder(R.drawable.gray_background)
            .into(preview!!)

        name?.text = workout.name
        // Same rule as the current-workout card: whole minutes when the duration is 60 or more,
        // else the raw value. For example, 59 gives 0 and falls back.
        var durationInMinutes = workout.duration / 60

        if (durationInMinutes != 0) {
            duration?.text = itemView.context.getString(R.string.exercise_duration_min, durationInMinutes)
        } else {
            duration?.text = itemView.context.getString(R.string.exercise_duration, workout.duration)
        }

        // Set on every bind because holders are reused; the lambda captures this workout, so a
        // recycled row reports its new item.
        itemView.setOnClickListener { listener.click(workout) }
    }
}
