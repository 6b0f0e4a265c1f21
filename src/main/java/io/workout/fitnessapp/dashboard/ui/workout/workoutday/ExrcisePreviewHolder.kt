/*
 * Shows one workout block as a collapsible row: a header with its type name, total duration and
 * exercise count, above an inner list of exercise previews. The holders of one BlockListAdapter
 * share holderList, so opening a block first closes every listed block. Closing a block also
 * closes each inner preview, which stops its video.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Block
import io.workout.fitnessapp.utils.getWorkoutUnitName

class ExrcisePreviewHolder(inflater: LayoutInflater, parent: ViewGroup, var holderList: ArrayList<ExrcisePreviewHolder>) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.item_exercise_section, parent, false)) {

    private var name: TextView? = itemView.findViewById(R.id.tv_workout_block_name)
    private var desc: TextView? = itemView.findViewById(R.id.tv_workout_block_desc)
    private var imageSectionHeader: ImageView = itemView.findViewById(R.id.imageListOpen)
    private var list : RecyclerView? = itemView.findViewById(R.id.preview_list)

    /**
     * Each row owns its inner adapter for life; bind only swaps that adapter's exercises.
     */
    init {
        list?.layoutManager = LinearLayoutManager(itemView.context)
        list?.adapter = PreviewListAdapter()
    }

    /**
     * Also closes the inner preview holders, so no hidden preview keeps a player running.
     */
    fun close() {
        val exerciseContainer = itemView.findViewById<LinearLayout>(R.id.exercise_container)
        exerciseContainer.visibility = View.GONE
        imageSectionHeader.setImageResource(R.drawable.ic_arrow_close)
        for (holder in (list?.adapter as PreviewListAdapter).holderList) holder.close()
    }

    fun bind(block: Block) {
        val exerciseContainer = itemView.findViewById<LinearLayout>(R.id.exercise_container)

        name?.text = getWorkoutUnitName(block.type)
        // Durations are summed in seconds; e.g. 30 and 45 give 75, so durationInMin is 1 and the
        // minute string is used, while a 50-second total gives 0 and keeps the seconds string.
        var totalDuration = 0
        block.exercises.forEach{
            totalDuration += it.duration
        }
        val durationInMin = totalDuration / 60
        val duration = when (durationInMin) {
            0 -> itemView.context.getString(R.string.exercise_duration, totalDuration)
            else -> itemView.context.getString(R.string.exercise_duration_min, durationInMin)
        }
        desc?.text = duration + " " + itemView.context.getString(R.string.workout_num_of_exercises, block.exercises.size)
        itemView.findViewById<View>(R.id.btn_exercise_open_list).setOnClickListener(
            View.OnClickListener {
                // The container's visibility is the open state: visible means collapse, otherwise
                // expand.
                if (exerciseContainer.visibility == View.VISIBLE)
                {
                    close()
                }
                else {
                    // Every listed block, this one included, collapses first, so only this block
                    // ends up expanded among them.
                    for (holder in holderList) holder?.close()

                    exerciseContainer.visibility = View.VISIBLE
                    imageSectionHeader.setImageResource(R.drawable.ic_arrow_open)
                }
            }
        )
        (list?.adapter as PreviewListAdapter).updateExercises(block.exercises)
    }
}
