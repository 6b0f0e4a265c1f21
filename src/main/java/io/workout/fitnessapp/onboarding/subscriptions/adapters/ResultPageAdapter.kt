/*
 * Supplies a pager with four result pages that share one inflated layout and differ only in the
 * drawable that onBindViewHolder puts into imageView5, chosen by position.
 */
package io.workout.fitnessapp.onboarding.subscriptions.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R

class ResultPageAdapter: RecyclerView.Adapter<PagerVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        return PagerVH(LayoutInflater.from(parent.context).inflate(R.layout.item_tenth_result, parent, false))
    }

    override fun getItemCount(): Int {
        // Must match the when branches below: a position outside 0 to 3 matches none and would
        // keep whatever image a recycled view last held.
        return 4
    }

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        holder.itemView.apply {
            when(position){
                0-> this.findViewById<ImageView>(R.id.imageView5).setImageResource(R.drawable.sub_tenth_result)
                1-> this.findViewById<ImageView>(R.id.imageView5).setImageResource(R.drawable.sub_tenth_result_01)
                2-> this.findViewById<ImageView>(R.id.imageView5).setImageResource(R.drawable.sub_tenth_result_02)
                3->{this.findViewById<ImageView>(R.id.imageView5).setImageResource(R.drawable.sub_tenth_result_03)
                }
            }
        }
    }

}
