/*
 * Binds one Graph item to a row showing its type name, its duration and one of four indicator
 * views picked by the type code.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.ui.workout.workoutday.model.Graph
import io.workout.fitnessapp.utils.getWorkoutUnitName

class GraphHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_workout_graph, parent, false)) {

    private val name: TextView? = itemView.findViewById(R.id.workout_graph_name)
    private val duration: TextView? = itemView.findViewById(R.id.workout_graph_duration)

    fun bind(graph: Graph) {
        // All four indicators are hidden first, since a reused row may still show the one from its
        // previous item.
        itemView.findViewById<View>(R.id.graph_view_empty).visibility = View.GONE
        itemView.findViewById<View>(R.id.graph_view_start).visibility = View.GONE
        itemView.findViewById<View>(R.id.graph_view_intense).visibility = View.GONE
        itemView.findViewById<View>(R.id.graph_view_end).visibility = View.GONE

        name?.text = getWorkoutUnitName(graph.type)

        // graph.duration is in seconds; e.g. 150 gives 2 and uses the minute string, while 45
        // gives 0 and is shown as 45 with the seconds string.
        val durationInMin = graph.duration / 60
        when (durationInMin) {
            0 -> duration?.text = itemView.context.getString(R.string.exercise_duration, graph.duration)
            else -> duration?.text = itemView.context.getString(R.string.exercise_duration_min, durationInMin)
        }


        // Only -1, 1, 2 and 3 reveal a view; any other type leaves all four hidden.
        when(graph.type) {
            -1 -> itemView.findViewById<View>(R.id.graph_view_empty).visibility = View.VISIBLE
            1 -> itemView.findViewById<View>(R.id.graph_view_start).visibility = View.VISIBLE
            2 -> itemView.findViewById<View>(R.id.graph_view_intense).visibility = View.VISIBLE
            3 -> itemView.findViewById<View>(R.id.graph_view_end).visibility = View.VISIBLE
        }
    }
}
