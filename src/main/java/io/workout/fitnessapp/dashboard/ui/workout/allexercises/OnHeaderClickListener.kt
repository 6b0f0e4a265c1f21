/*
 * Callbacks the list header uses for searching, avatar loading and navigation; searchQuery
 * defaults to empty text and no tag.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.dashboard.model.local.data.Tag

interface OnHeaderClickListener {
    fun searchQuery(query: String = "", tag: Tag? = null)
    fun updateUserAvatar(image: CircularImageView?)
    fun createSearchQuery(query: String)
    fun navigateToPersonalProgram()
    fun navigateToProfile()
    fun filterExerciseByTag(tag: Tag)
}
