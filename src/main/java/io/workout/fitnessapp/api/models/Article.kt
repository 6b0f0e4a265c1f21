/*
 * Article data parsed by Gson, where imageUrl is the only nullable field.
 */
package io.workout.fitnessapp.api.models

data class Article(
        val id: Int,
        val title: String,
        val imageUrl: String?,
        val content: String,
        val originLink: String
)
