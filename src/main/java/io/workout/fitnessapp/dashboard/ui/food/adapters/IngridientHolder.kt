/*
 * Shows one ingredient row, with its name as text and its weight formatted through the
 * food_recipe_meal_ingridient_weight string resource.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Ingredients

class IngridientHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recipe_ingridient, parent, false)) {

    private val name = itemView.findViewById<TextView>(R.id.tv_ingridient_name)
    private val weight = itemView.findViewById<TextView>(R.id.tv_ingridient_weight)


    fun bind(food: Ingredients){
        name?.text = food.name
        // The weight is passed as a format argument, so the string resource decides how the number
        // and its unit are shown.
        weight?.text = itemView.context.getString(R.string.food_recipe_meal_ingridient_weight, food.weight)
    }
}
