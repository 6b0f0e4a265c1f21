/*
 * Lays out a diet as a header row followed by one row per day, choosing the holder by position:
 * view type 0 at position 0 and type 1 everywhere else. Listeners are stored here and passed to
 * holders when they are created, and each setter and updateDays calls notifyDataSetChanged to
 * redraw every row.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.api.models.Days

class DietAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var headerListener: OnDietHeaderListener? = null
    private var mealListener : OnMealClickListener? = null
    var days = listOf<Days>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return if(viewType == 0){
            HeaderDietHolder(inflater,parent,headerListener)
        }else{
            DayDietHolder(inflater,parent, mealListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is DayDietHolder){
            // Shifts past the header row, so position 1 binds days[0] and position 3 binds
            // days[2].
            holder.bind(days[position -1], position)
        }else if (holder is HeaderDietHolder){
            holder.bind()
        }
    }

    fun updateDays(list: List<Days>) {
        days = list
        notifyDataSetChanged()
    }

    fun setHeaderListener(headerListener: OnDietHeaderListener){
        this.headerListener = headerListener
        notifyDataSetChanged()
    }

    fun setDayListener(listener: OnMealClickListener){
        mealListener = listener
        notifyDataSetChanged()
    }

    /**
     * One extra row for the header, so an empty days list still shows one row.
     */
    override fun getItemCount() = days.size + 1

    override fun getItemViewType(position: Int) = when(position){
        0 -> 0
        else -> 1
    }
}
