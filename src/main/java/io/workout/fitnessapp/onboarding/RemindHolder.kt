/*
 * Wraps one item_remind row and puts a given string into its tv_foodtitle view.
 */
package io.workout.fitnessapp.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R

class RemindHolder (inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_remind, parent, false)) { private val foodTitle: TextView? = itemView.findViewById(R.id.tv_foodtitle)
    /**
     * Does nothing when the layout has no tv_foodtitle, because the field is then null.
     */
    fun bind(food: String) {
        foodTitle?.text = food
    } }
