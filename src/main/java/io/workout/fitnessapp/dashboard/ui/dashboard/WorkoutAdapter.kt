/*
 * Feeds a fixed list of workouts to a RecyclerView, creating one WorkoutHolder per view and
 * binding the item at each position; every holder gets the same click listener.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.api.models.Workout

class WorkoutAdapter(
    private val list: List<Workout>,
    private val holderListener: OnWorkoutClickListener
) : RecyclerView.Adapter<WorkoutHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutHolder {
        val inflater = LayoutInflater.from(parent.context)
        return WorkoutHolder(inflater, parent, holderListener)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: WorkoutHolder, position: Int) {
        // Any change to the rows needs a new adapter.
        holder.bind(list[position])
    }

}
