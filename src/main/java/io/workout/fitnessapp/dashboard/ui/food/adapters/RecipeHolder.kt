/*
 * Binds a Recipe into an item_recipe row, showing its image loaded with Glide over a gray
 * placeholder, its name and its calories, and forwards taps to the optional OnRecipeClickListener.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Recipe

class RecipeHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    var listener: OnRecipeClickListener?
) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recipe, parent, false)) {

    private val preview = itemView.findViewById<ImageView>(R.id.recipe_image)
    private val name = itemView.findViewById<TextView>(io.workout.fitnessapp.R.id.tv_recipe_name)
    private val energy = itemView.findViewById<TextView>(R.id.tv_recipe_energy)

    fun bind(recipe: Recipe) {
        Glide.with(itemView.context).load(recipe.imageUrl).placeholder(R.drawable.gray_background)
            .into(preview!!)
        name?.text = recipe.name
        // Calories use the same food_recipe_energy format as FoodHolder and the diet header.
        energy?.text = itemView.context.getString(R.string.food_recipe_energy, recipe.calories)

        // Reset on every bind so a recycled row reports its current recipe; with a null listener a
        // tap does nothing.
        itemView.setOnClickListener {
            listener?.onRecipeClicked(recipe)
        }
    }
}
