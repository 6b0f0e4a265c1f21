/*
 * Binds a fixed list of food names to FoodHolder rows. The list is held as given and nothing here
 * changes it, so showing other names needs a new adapter.
 */
package io.workout.fitnessapp.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the given food names in order, one FoodHolder row each.
 */
class FoodListAdapter(private val items: List<String>) : RecyclerView.Adapter<FoodHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodHolder {
        return FoodHolder(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: FoodHolder, position: Int) {
        // position runs from 0 up to items.size minus one, as getItemCount reports.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
