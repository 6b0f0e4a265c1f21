/*
 * Binds one SectionHolder per recipe, with no header row, and gives every holder the listener
 * passed at construction so that row clicks reach it.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Recipe

class RecipesAdapter(var listener: OnRecipeClickListener) :
    RecyclerView.Adapter<SectionHolder>() {

    private var recipes: List<Recipe> = listOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SectionHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SectionHolder(inflater, parent, listener)
    }

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        holder.bind(recipes[position])
    }

    override fun getItemCount(): Int {
        return recipes.size
    }

    fun updateRecipes(list: List<Recipe>) {
        // Keeps the given list itself, not a copy, and redraws every row; an empty list shows no
        // rows.
        this.recipes = list
        notifyDataSetChanged()
    }

}
