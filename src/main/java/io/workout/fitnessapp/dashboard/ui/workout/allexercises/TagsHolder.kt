/*
 * Inflates one tag chip and colours it from the tag's isSelected flag. bind runs each time a row
 * is reused, so every view state it sets must be set on every call.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.model.local.data.Tag

class TagsHolder(inflater: LayoutInflater, parent: ViewGroup, private var listener: OnTagClickListener?) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_exercise_tag, parent, false)) {
    private var card: CardView? = itemView.findViewById<CardView>(R.id.tag_card)
    private var name: TextView? = itemView.findViewById<TextView>(R.id.tv_tagname)
    fun bind(tag: Tag) {
        name?.text = tag.name
        // Selected gives white text on a purple card, otherwise black on white. Both branches set
        // both colours so a reused row never keeps its previous look.
        if (tag.isSelected) {
            name?.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            card?.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorPurple))
        } else {
            name?.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlack))
            card?.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
        }
        // Rebinding replaces the click listener, so a tap always reports the tag the row currently
        // shows.
        itemView.setOnClickListener {
            listener?.click(tag)
        }
    }


}
