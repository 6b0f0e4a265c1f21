/*
 * Wraps one inflated plan page view so PlanAdapter can bind it.
 */
package io.workout.fitnessapp.onboarding.jil.plan

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PagerVH(itemView: View) :
    RecyclerView.ViewHolder(itemView)
