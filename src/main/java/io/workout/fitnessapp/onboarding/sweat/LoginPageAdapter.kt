/*
 * Supplies the onboarding login pager with one page per entry in features, each inflated from
 * item_sw_login. Each entry pairs a background drawable with an icon, a title and a body, which
 * onBindViewHolder writes into the page's views. An icon id of -1 marks a background-only page.
 * The first page also shows textView129, which is hidden on every other page.
 */
package io.workout.fitnessapp.onboarding.sweat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R

class LoginPageAdapter: RecyclerView.Adapter<PagerVH>() {

    /**
     * Each entry is (background, (icon, title, body)); list order is page order and the size is
     * the item count. Entry 0 uses -1 as its icon to select the background-only branch, so its
     * title and body are never displayed.
     */
    private val features = arrayListOf<Pair<Int, Triple<Int, String, String>>>(
        Pair(R.drawable.intropage_group_grey, Triple(-1,"Community", "The largest female fitness community with over\n15,000,000 women worldwide!")),
        Pair(R.drawable.intropage_sjana_grey, Triple(R.drawable.community_icon_outlined_36dp,"Community", "The largest female fitness community with over\n15,000,000 women worldwide!")),
        Pair(R.drawable.intropage_kelsey_grey, Triple(R.drawable.workouts_icon_outlined_36dp,"Workouts", "Resistance, cardio and recovery workouts. Anytime,\nanywhere.")),
        Pair(R.drawable.intropage_kayla_grey, Triple(R.drawable.food_icon_outlined_36dp,"Food", "Amazing meal plans with weekly shopping lists and alternative options!")))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        return PagerVH(LayoutInflater.from(parent.context).inflate(R.layout.item_sw_login, parent, false))
    }

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        holder.itemView.apply {
            // Only the background is set here. The icon and texts are cleared, as a recycled view
            // may hold another page's.
            if(features[position].second.first == -1){
                this.findViewById<ImageView>(R.id.imageView61).setImageResource(features[position].first)
                this.findViewById<ImageView>(R.id.imageView62).setImageDrawable(null)
                this.findViewById<TextView>(R.id.textView128).text = ""
                this.findViewById<TextView>(R.id.textView127).text = ""
            }else{
                this.findViewById<ImageView>(R.id.imageView61).setImageResource(features[position].first)
                this.findViewById<ImageView>(R.id.imageView62).setImageResource(features[position].second.first)
                this.findViewById<TextView>(R.id.textView128).text = features[position].second.third
                this.findViewById<TextView>(R.id.textView127).text = features[position].second.second
            }
            // Visibility is set in both branches because holders are recycled: a view first bound
            // at position 0 would otherwise keep textView129 visible on later pages.
            if(position == 0){
                this.findViewById<TextView>(R.id.textView129).visibility = View.VISIBLE
            }else{
                this.findViewById<TextView>(R.id.textView129).visibility = View.GONE
            }
        }
    }

}
