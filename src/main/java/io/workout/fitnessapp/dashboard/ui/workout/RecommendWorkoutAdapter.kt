/*
 * Feeds a RecyclerView with Workout rows, and every holder gets the one click listener given to
 * the adapter. The list starts empty, so nothing shows until updateWorkouts supplies data.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.api.models.Workout

class RecommendWorkoutAdapter(private val listener: OnWorkoutClickListener) :
    RecyclerView.Adapter<WorkoutHolder>() {

    private var workouts: List<Workout> = emptyList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return WorkoutHolder(layoutInflater, parent, listener)
    }

    override fun onBindViewHolder(holder: WorkoutHolder, position: Int) {
        val workout = workouts[position]
        holder.bind(workout)
    }


    fun updateWorkouts(list: List<Workout>) {
        // The whole list is replaced, and notifyDataSetChanged rebinds every visible row without
        // computing item-level changes.
        this.workouts = list
        this.notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return workouts.size
    }


}
