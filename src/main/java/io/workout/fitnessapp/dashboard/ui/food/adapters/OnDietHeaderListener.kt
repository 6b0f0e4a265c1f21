/*
 * Supplies the diet header with its data and handles its back button.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import io.workout.fitnessapp.api.models.DietBase

interface OnDietHeaderListener {

    val dietInfo : DietBase?

    fun onBackClick()

}
