/*
 * Receives the Recipe of a tapped FoodHolder row.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import io.workout.fitnessapp.api.models.Recipe

interface OnFoodClickListener {
    fun click(food: Recipe)
}
