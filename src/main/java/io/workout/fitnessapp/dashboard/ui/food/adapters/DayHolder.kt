/*
 * Renders one diet day from the same item layout as DayDietHolder, with a title and a horizontal
 * row of the day's meals. The listener here is non-null, so each meal tap is passed on. DayAdapter
 * creates these holders and supplies the day number.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Days
import io.workout.fitnessapp.api.models.Meals

class DayHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    var listener: OnMealClickListener
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_diet_day, parent, false)) {

    private var dishList: RecyclerView? = null
    private var dayName: TextView? = null

    init {
        dishList = itemView.findViewById(R.id.dish_list)
        dayName = itemView.findViewById(R.id.tv_day_name)
    }

    /**
     * A new layout manager and meal adapter are created on each bind. This resets the nested list
     * whenever the row is recycled for another day.
     */
    fun bind(day: Days, dayPosition: Int) {
        dishList?.layoutManager =
            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        // The wrapper reads the holder's listener field when a tap happens, so reassigning
        // listener after bind redirects later taps.
        dishList?.adapter = DailyMealAdapter(object : OnMealClickListener {
            override fun onMealClicked(meal: Meals) {
                listener.onMealClicked(meal)
            }
        })
        (dishList?.adapter as DailyMealAdapter).updateMeals(day.meals)
        dayName?.text = itemView.context.getString(R.string.food_diet_day, dayPosition)
    }
}
