/*
 * Feeds a RecyclerView with one header at position 0, followed by one row for each exercise in the
 * current filtered list. The full list and the filtered list are kept apart: updateExercises
 * resets the filter to everything, while updateExerciseQuery replaces only what is shown. Each
 * setter calls notifyDataSetChanged, which also rebinds the header.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.dashboard.model.local.data.Tag

class SegmentedAllExercisesAdapter
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var exercises: List<Exercise> = emptyList()

    private var tags: List<Tag> = emptyList()
    private var exercisesQuery = ArrayList<Exercise>()

    private var headerListener: OnHeaderClickListener? = null
    private var exerciseListener: OnExerciseClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Each holder keeps the listener present at the moment it is created here.
        val holder = if (viewType == 0) HeaderExercisesHolder(inflater, parent, headerListener)
        else SectionHolder(inflater, parent, exerciseListener)

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0
        else 1
    }

    override fun getItemCount(): Int {
        // The extra slot is the header, so an empty list still yields one row.
        return exercisesQuery.size + 1
    }

    fun setHeaderListener(headerListener: OnHeaderClickListener) {
        this.headerListener = headerListener
        notifyDataSetChanged()
    }

    fun setExerciseListener(listener: OnExerciseClickListener) {
        this.exerciseListener = listener
        notifyDataSetChanged()
    }

    fun updateExercises(list: List<Exercise>) {
        this.exercises = list
        exercisesQuery.clear()
        exercisesQuery.addAll(list)
        notifyDataSetChanged()
    }

    fun updateExerciseQuery(listQuery: ArrayList<Exercise>) {
        exercisesQuery = listQuery
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions shift by one for the header, so position 3 binds exercisesQuery[2].
        if (holder is SectionHolder) holder.bind(exercisesQuery[position - 1])
        else if (holder is HeaderExercisesHolder) holder.bind(tags)
    }

    fun updateTagsList(list: List<Tag>) {
        this.tags = list
        notifyDataSetChanged()
    }
}
