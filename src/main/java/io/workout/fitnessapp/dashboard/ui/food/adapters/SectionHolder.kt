/*
 * Holds one item_recipe row. The image, name and energy views are looked up once when the holder
 * is created, and bind fills them from a Recipe and routes the row click to the listener.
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

class SectionHolder(inflater: LayoutInflater, parent: ViewGroup, var listener: OnRecipeClickListener) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recipe, parent, false)) {

    private var preview: ImageView? = null
    private var name: TextView? = null
    private var energy: TextView? = null

    init {
        preview = itemView.findViewById(R.id.recipe_image)
        name = itemView.findViewById(io.workout.fitnessapp.R.id.tv_recipe_name)
        energy = itemView.findViewById(R.id.tv_recipe_energy)
    }

    fun bind(recipe: Recipe) {
        // Glide shows the gray placeholder in preview until the image at imageUrl has loaded.
        Glide.with(itemView.context)
            .load(recipe.imageUrl)
            .placeholder(R.drawable.gray_background).into(preview!!)
        name?.text = recipe.name
        energy?.text = itemView.context.getString(R.string.food_recipe_energy, recipe.calories)
        // The click listener is replaced on each bind, so a reused row reports the recipe it shows
        // now.
        itemView.setOnClickListener {
            listener.onRecipeClicked(recipe)
        }
    }

}
