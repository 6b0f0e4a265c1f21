package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Recipe

/**
 * One FoodHolder per recipe in recipes; every row reports clicks to the listener.
 */
class RecommendFoodAdapter(private val listener: OnFoodClickListener) :
    RecyclerView.Adapter<FoodHolder>() {

    private var recipes: List<Recipe> = listOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FoodHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FoodHolder(inflater, parent, listener)
    }

    override fun onBindViewHolder(holder: FoodHolder, position: Int) {
        holder.bind(recipes[position])
    }

    override fun getItemCount(): Int {
        return recipes.size
    }

    /**
     * Replaces recipes with the given list, not a copy, and redraws every row.
     */
    fun updateRecipes(list: List<Recipe>) {
        this.recipes = list
        notifyDataSetChanged()
    }

}
