/*
 * Supplies the four fixed goal cards for the plan pager, pairing each title with a drawable and
 * binding them into inflated iten_jil_plan pages.
 */
package io.workout.fitnessapp.onboarding.jil.plan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.R
import kotlinx.android.synthetic.main.iten_jil_plan.view.*

class PlanAdapter :
    RecyclerView.Adapter<PagerVH>() {

    // Each pair is a title and its image. The newline in some titles splits them across two lines,
    // and the list order is the page order.
    private val goals = arrayListOf(
        Pair("Keep your\nbody in shape", R.drawable.jil_body_shape),
        Pair("Weight loss", R.drawable.jil_weight_loss),
        Pair("Saving muscles\nand burning fat", R.drawable.jil_muscle_save),
        Pair("Muscle gain", R.drawable.jil_muscle_gain)
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        return PagerVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.iten_jil_plan, parent, false)
        )

    }

    override fun getItemCount(): Int {
        return goals.size
    }

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        holder.itemView.iv_plane_pic.setImageResource(goals[position].second)
        holder.itemView.tv_plan_name.text = goals[position].first
    }

}
