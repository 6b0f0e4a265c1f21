/*
 * Lists the days of a diet program. Each day is bound by a DayHolder that builds its own nested
 * meal list, and meal taps from any day reach the one listener given here.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Days

class DayAdapter(var listener: OnMealClickListener) : RecyclerView.Adapter<DayHolder>() {

    private var days: List<Days> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return DayHolder(layoutInflater, parent, listener)
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        days[position].let {
            // Rows are numbered from 1 for display, so position 0 binds as day 1 and position 6 as
            // day 7.
            holder.bind(it, position + 1)
        }
    }

    fun updateDays(list: List<Days>) {
        // This replaces the list reference and rebinds every row, and each rebind also recreates
        // that row's nested meal adapter.
        this.days = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = days.size
}
