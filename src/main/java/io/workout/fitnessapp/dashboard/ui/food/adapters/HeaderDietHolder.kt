/*
 * Fills the diet header from the DietBase exposed by the OnDietHeaderListener, showing calories
 * per day, number of days, name and image, and sends back-button taps to onBackClick.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.workout.fitnessapp.R

class HeaderDietHolder(inflater: LayoutInflater, parent: ViewGroup, var listener : OnDietHeaderListener?) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_diet_header, parent, false)) {

    private val lengthDiet = itemView.findViewById<TextView>(R.id.tv_diet_length)
    private val caloriesDiet = itemView.findViewById<TextView>(R.id.tv_diet_energy)
    private val nameDiet = itemView.findViewById<TextView>(R.id.tv_diet_name)
    private val previewDiet = itemView.findViewById<ImageView>(R.id.iv_diet_image)
    private val backButton = itemView.findViewById<ImageView>(R.id.btn_diet_back)

    fun bind(){
        // The diet is read from the listener on each bind; with no listener or no data, each safe
        // call yields null, and that null is passed into the format strings and Glide.
        val dietInfo = listener?.dietInfo
        caloriesDiet?.text = itemView.context.getString(R.string.food_recipe_energy, dietInfo?.data?.caloriesPerDay)
        // The duration is the count of entries in the days list, so a list of 7 days shows 7.
        lengthDiet?.text = itemView.context.getString(R.string.food_diet_duration, dietInfo?.data?.days?.size)
        nameDiet?.text = dietInfo?.data?.name
        Glide.with(itemView.context).load(dietInfo?.data?.imageUrl).placeholder(R.drawable.gray_background).into(previewDiet!!)

        backButton?.setOnClickListener {
            listener?.onBackClick()

        }
    }
}
