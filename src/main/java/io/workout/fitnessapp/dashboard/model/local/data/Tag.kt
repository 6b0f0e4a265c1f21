/*
 * Name plus a mutable selection flag; not a Room entity.
 */
package io.workout.fitnessapp.dashboard.model.local.data

data class Tag (val name: String , var isSelected: Boolean = false)
