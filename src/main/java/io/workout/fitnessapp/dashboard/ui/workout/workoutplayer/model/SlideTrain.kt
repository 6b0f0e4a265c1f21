/*
 * Immutable data for one workout-player slide: duration, type, preparation time and optional media
 * and descriptive text.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.model

data class SlideTrain(
    val duration: Int,
    val slideType: Int,
    val preparationTime: Int = 0,
    val videoUrl:String? = "",
    val name:String = "",
    val guideDesc:String = "",
    val previewImage:String? = "",
    val unitName:String = ""
)
