/*
 * Lists a recipe's ingredients with one IngridientHolder per item and a single view type.
 * updateIngridients swaps in a new list and redraws every row.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Ingredients

class RecipeIngridientsAdapter : RecyclerView.Adapter<IngridientHolder>() {

    private var ingredients = listOf<Ingredients>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngridientHolder {
        val inflater = LayoutInflater.from(parent.context)
        return IngridientHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: IngridientHolder, position: Int) {
        // Position maps straight to the list index, since this list has no header row.
        holder.bind(ingredients[position])
    }

    fun updateIngridients(list: List<Ingredients>) {
        ingredients = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = ingredients.size
}
