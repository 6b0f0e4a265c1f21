/*
 * Bare view holder wrapping each page view that ResultPageAdapter inflates and binds.
 */
package io.workout.fitnessapp.onboarding.subscriptions.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PagerVH(itemView: View): RecyclerView.ViewHolder(itemView)
