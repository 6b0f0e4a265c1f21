/*
 * Backs each block's inner list, one PreviewHolder per exercise; updateExercises swaps the list
 * and redraws all rows.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.api.models.Exercise

class PreviewListAdapter : RecyclerView.Adapter<PreviewHolder>() {

    private var list: List<Exercise> = listOf()
    /**
     * Shared with each created holder and appended to on every bind, so any row can close the
     * others before playing its video.
     */
    val holderList = arrayListOf<PreviewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return PreviewHolder(layoutInflater, parent, holderList)
    }

    fun updateExercises(exercises: List<Exercise>){
        list = exercises
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
        holder.bind(list[position])
        holderList.add(holder)
    }

    override fun getItemCount(): Int = list.size
}
