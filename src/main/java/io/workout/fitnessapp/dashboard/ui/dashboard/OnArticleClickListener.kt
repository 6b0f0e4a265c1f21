/*
 * Callback that SectionHolder invokes with the article whose row was tapped.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import io.workout.fitnessapp.api.models.Article

interface OnArticleClickListener {
    fun onClick(article: Article)
}
