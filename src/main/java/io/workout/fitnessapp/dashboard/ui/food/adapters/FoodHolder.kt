/*
 * Binds a Recipe into an item_recommend_workout row, showing its image loaded with Glide over a
 * gray placeholder, its name and its calories, and hands the recipe to the OnFoodClickListener on
 * tap.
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

class FoodHolder(inflater: LayoutInflater, parent: ViewGroup, private val listener: OnFoodClickListener) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recommend_workout, parent, false)) {

    private val preview: ImageView? = itemView.findViewById(R.id.iv_recommend_workout_preview)
    private val name: TextView? = itemView.findViewById(R.id.tv_recommend_workout_name)
    private val duration: TextView? = itemView.findViewById(R.id.tv_recommend_workout_duration)

    fun bind(food: Recipe){
        Glide.with(itemView.context).load(food.imageUrl).
                placeholder(R.drawable.gray_background).into(preview!!)
        name?.text = food.name
        duration?.text = itemView.context.getString(R.string.food_recipe_energy, food.calories)

        // The click listener is replaced on every bind, so a recycled row reports the recipe it
        // was last bound to.
        itemView.setOnClickListener { listener.click(food) }

    }

}
