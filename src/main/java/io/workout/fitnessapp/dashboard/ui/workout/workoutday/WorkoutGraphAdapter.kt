/*
 * Backs the workout timeline list by holding the current segments and delegating each row's
 * drawing to GraphHolder.bind.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.dashboard.ui.workout.workoutday.model.Graph

class WorkoutGraphAdapter : RecyclerView.Adapter<GraphHolder>() {

    private var graphs: List<Graph> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GraphHolder {
        return GraphHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: GraphHolder, position: Int) {
        val graph = graphs[position]
        holder.bind(graph)
    }

    /**
     * Replaces the entire list and redraws every row, so callers must pass the full set of
     * segments each time.
     */
    fun updateGraphs(list: List<Graph>) {
        graphs = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = graphs.size
}
