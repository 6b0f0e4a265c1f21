/*
 * Callbacks from the recipes header: filling the avatar, moving to the profile, calories or daily
 * meal screens, and filtering by a tag, where null means no tag is selected.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.dashboard.model.local.data.Tag

interface OnRecipeHeaderClickListener {

    fun updateUserAvatar(image: CircularImageView?)

    fun navigateToProfile()

    fun navigateToCalories()

    fun navigateToDaily()

    fun filterByTag(tag: Tag?)
}
