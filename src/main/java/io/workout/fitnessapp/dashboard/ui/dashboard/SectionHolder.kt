/*
 * Binds one article row: it sets the title, loads the preview image with Glide and wires a tap
 * that reports the bound article to the listener.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Article
import io.workout.fitnessapp.utils.BASE_URL

class SectionHolder(layoutInflater: LayoutInflater, parent: ViewGroup, var holderListener: OnArticleClickListener) :
    RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_article, parent, false)) {

    var previewImage: ImageView = itemView.findViewById(R.id.iv_article_preview)
    var previewTitle: TextView = itemView.findViewById(R.id.tv_article_preview_title)

    fun bind(article: Article) {

        previewTitle.text = article.title
        // The image URL is BASE_URL followed by the article's image path, and the gray drawable
        // shows until loading finishes.
        Glide.with(itemView).load(BASE_URL + article.imageUrl)
            .placeholder(R.drawable.gray_background)
            .into(previewImage)

        // The listener is set again on each bind, so a recycled row reports its current article.
        itemView.setOnClickListener {
            holderListener.onClick(article)
        }
    }
}
