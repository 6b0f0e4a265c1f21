/*
 * Receives the Meals value of a tapped meal. DietAdapter hands it to each DayDietHolder.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import io.workout.fitnessapp.api.models.Meals

interface OnMealClickListener {
    fun onMealClicked(meal: Meals)
}
