/*
 * Binds one meal into a card inflated from the recommended-workout item layout, reusing its
 * preview, name and duration views for the meal image, title and calories. The three views are
 * looked up once when the holder is created, and bind fills them each time the row is reused.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Meals

class DailyMealHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    var listener: OnMealClickListener
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recommend_workout, parent, false)) {

    /**
     * Filled once in init, so bind does no repeated view lookups.
     */
    private var preview: ImageView? = null
    private var dishName: TextView? = null
    private var energyDish: TextView? = null

    init {
        preview = itemView.findViewById(R.id.iv_recommend_workout_preview)
        dishName = itemView.findViewById(R.id.tv_recommend_workout_name)
        energyDish = itemView.findViewById(R.id.tv_recommend_workout_duration)
    }

    @SuppressLint("SetTextI18n")
    fun bind(meal: Meals, pos: Int) {
        // Glide shows the gray placeholder until the image at imageUrl loads. Because preview is
        // asserted non-null, the layout must contain that view id.
        Glide.with(itemView.context).load(meal.imageUrl)
            .placeholder(R.drawable.gray_background).into(preview!!)
        // The listener is set again on each bind, so a recycled row reports the meal it currently
        // shows and not an earlier one.
        itemView.setOnClickListener {
            listener.onMealClicked(meal)
        }

        energyDish?.text =
            itemView.context.getString(R.string.food_recipe_energy, meal.calories)

        // The first three meals of a day are labelled by their time of day
        when (pos) {
            // Positions 0 to 2 ignore meal.name entirely, while a fourth meal at position 3 shows
            // its own name.
            0 -> dishName?.text = "Breakfast"
            1 -> dishName?.text = "Lunch"
            2 -> dishName?.text = "Dinner"
            else -> dishName?.text = meal.name
        }
    }
}
