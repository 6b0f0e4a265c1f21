/*
 * Holds one chart column: an integer bar value and its day label text.
 */
package io.workout.fitnessapp.utils.view.chart.models

data class DataEntry(val value: Int, val day: String)
