/*
 * Shows one header row followed by recipe rows. Position 0 uses a HeaderRecipesHolder bound to
 * tags, and each later position uses a RecipeHolder bound to recipesQuery, shifted down by one.
 * updateRecipes loads a full list, updateRecipeQuery swaps in another list to show, and
 * updateTagsList refreshes the header; each of them redraws every row.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Recipe
import io.workout.fitnessapp.dashboard.model.local.data.Tag

class RecipeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var headerListener: OnRecipeHeaderClickListener? = null

    private var recipeListener: OnRecipeClickListener? = null

    var recipes: List<Recipe> = listOf()
    private var tags: List<Tag> = listOf()

    private var recipesQuery: ArrayList<Recipe> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            HeaderRecipesHolder(inflater, parent, headerListener)
        } else RecipeHolder(inflater, parent, recipeListener)
    }

    /**
     * Keeps the caller's ArrayList itself rather than a copy, so a later updateRecipes clears and
     * refills that same list.
     */
    fun updateRecipeQuery(listQuery: ArrayList<Recipe>) {
        recipesQuery = listQuery
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Position 0 is the header, so recipes are shifted by one
        if (holder is RecipeHolder) {
            holder.bind(recipesQuery[position - 1])
        } else if (holder is HeaderRecipesHolder) {
            holder.bind(tags)
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header: three recipes give four rows, and an empty list still
        // shows the header alone.
        return recipesQuery.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 must match the header check in onCreateViewHolder; every other position gets type
        // 1.
        return if (position == 0) {
            0
        } else 1
    }


    fun updateRecipes(list: List<Recipe>) {
        recipes = list
        recipesQuery.clear()
        recipesQuery.addAll(list)
        notifyDataSetChanged()
    }

    fun updateTagsList(list: List<Tag>) {
        tags = list
        notifyDataSetChanged()
    }

    fun setHeaderListener(headerListener: OnRecipeHeaderClickListener) {
        this.headerListener = headerListener
        notifyDataSetChanged()
    }

    fun setRecipeListener(listener: OnRecipeClickListener) {
        this.recipeListener = listener
        notifyDataSetChanged()
    }

}
