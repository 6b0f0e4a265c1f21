/*
 * Feeds workout blocks into a RecyclerView, one ExrcisePreviewHolder per block; updateBlockPreview
 * replaces the data and redraws every row.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.api.models.Block

class BlockListAdapter : RecyclerView.Adapter<ExrcisePreviewHolder>() {

    private var list: List<Block> = listOf()
    /**
     * Shared with every holder this adapter creates; a holder is appended on each bind, so opening
     * one block can close all the others.
     */
    val holderList = arrayListOf<ExrcisePreviewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExrcisePreviewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ExrcisePreviewHolder(layoutInflater, parent, holderList)
    }

    override fun onBindViewHolder(holder: ExrcisePreviewHolder, position: Int) {
        holder.bind(list[position])
        holderList.add(holder)
    }

    fun updateBlockPreview(blocks: List<Block>) {
        list = blocks
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size
}
