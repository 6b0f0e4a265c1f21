/*
 * Pairs a subscription length with its type label as an immutable value.
 */
package io.workout.fitnessapp.utils

data class SubscribeDate(val length: Int, val type:String)
