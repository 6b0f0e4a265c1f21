/*
 * A named block of exercises with an integer type code and a recovery time, mapped from matching
 * JSON keys by Gson.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class Block(
        @SerializedName("id")
        val id: Int,

        @SerializedName("type")
        val type: Int,

        @SerializedName("name")
        val name: String,

        @SerializedName("exercises")
        val exercises: List<Exercise>,

        @SerializedName("recoveryTime")
        val recoveryTime: Int
)
