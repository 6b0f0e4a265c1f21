/*
 * Backs a horizontal list of one day's meals, creating a DailyMealHolder for each row and passing
 * it the listener this adapter was built with.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Meals

class DailyMealAdapter(var listener: OnMealClickListener) :
    RecyclerView.Adapter<DailyMealHolder>() {

    private var meals: List<Meals> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyMealHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return DailyMealHolder(layoutInflater, parent, listener)
    }

    override fun onBindViewHolder(holder: DailyMealHolder, position: Int) {
        // The row position is passed on because the holder labels rows 0 to 2 by time of day.
        meals[position].let { holder.bind(it, position) }
    }

    fun updateMeals(list: List<Meals>) {
        // The caller's list is kept by reference, not copied, and each update rebinds every row
        // instead of sending item-level changes.
        this.meals = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = meals.size
}
