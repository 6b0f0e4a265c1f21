/*
 * Supplies the rows of a RecyclerView of tag chips and tracks which tag is selected. Selection
 * lives in each Tag's own isSelected flag, so these methods change the objects in the list the
 * caller passed. Every change redraws all rows. Holders pass taps to the listener, which decides
 * whether to call selectOneTag.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.dashboard.model.local.data.Tag

class TagsAdapter(private var listener: OnTagClickListener?) : RecyclerView.Adapter<TagsHolder>() {
    var tags: List<Tag> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsHolder {

        return TagsHolder(LayoutInflater.from(parent.context), parent, listener)
    }

    override fun onBindViewHolder(holder: TagsHolder, position: Int) {
        holder.bind(tags[position])
    }

    fun updateTags(list: List<Tag>) {
        tags = list
        notifyDataSetChanged()
    }

    /**
     * Toggles any tag whose name matches and deselects the rest. Returns the new state of a match,
     * or false if no name matches.
     */
    fun selectOneTag(tag: Tag): Boolean {
        var isSelected = false
        tags.forEach {
            if (it.name == tag.name) {
                isSelected = !it.isSelected
                it.isSelected = isSelected
            } else it.isSelected = false
        }
        notifyDataSetChanged()
        return isSelected
    }

    /**
     * Returns the first selected tag, or null when none is selected.
     */
    fun getSelectedTag(): Tag? {
        return tags.firstOrNull { it.isSelected }
    }

    fun unselectAll() {
        tags.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tags.size
    }
}
