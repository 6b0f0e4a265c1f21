/*
 * Callback the tag row invokes with the tag that was tapped.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import io.workout.fitnessapp.dashboard.model.local.data.Tag

interface OnTagClickListener {
    fun click(tag: Tag)
}
