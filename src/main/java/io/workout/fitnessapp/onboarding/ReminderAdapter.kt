/*
 * Binds a fixed list of reminder texts to RemindHolder rows. The list is held as given and nothing
 * here changes it, so new texts need a new adapter.
 */
package io.workout.fitnessapp.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * One RemindHolder row per item, in the order given.
 */
class ReminderAdapter(private val items: List<String>) : RecyclerView.Adapter<RemindHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemindHolder {
        return RemindHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: RemindHolder, position: Int) {
        // position runs from 0 up to items.size minus one, as getItemCount reports.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
