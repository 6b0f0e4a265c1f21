/*
 * Row holder for the food list: inflates the food-pick item layout and writes one food name into
 * its title.
 */
package io.workout.fitnessapp.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R

class FoodHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_food_pick, parent, false)) {
    /**
     * Nullable because findViewById returns null when the layout lacks that id, in which case bind
     * does nothing.
     */
    private var foodTitle: TextView? = itemView.findViewById(R.id.tv_foodtitle)

    fun bind(food: String) {
        foodTitle?.text = food
    }
}
