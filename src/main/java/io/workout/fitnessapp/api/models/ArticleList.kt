/*
 * Wraps the article list endpoint's response, read from its JSON data array.
 */
package io.workout.fitnessapp.api.models

import com.google.gson.annotations.SerializedName

data class ArticleList(
        @SerializedName("data")
        val data: List<Article>
)
