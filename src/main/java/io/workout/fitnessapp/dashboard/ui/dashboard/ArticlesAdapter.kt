/*
 * RecyclerView adapter that shows a fixed list of articles, each in a SectionHolder. The click
 * listener is passed to each holder when it is created, and binding then only supplies the
 * article.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Article

class ArticlesAdapter(private val list: List<Article>,
                      private val holderListener: OnArticleClickListener)
    : RecyclerView.Adapter<SectionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Each holder gets the inflater, parent and listener once; recycled holders only get bind
        // calls.
        return  SectionHolder(inflater, parent, holderListener)
    }

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        val item: Article = list[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = list.size

}
