/*
 * Binds one workout row: it sets the name and image and shows a lock icon unless the user has
 * Apphud access. bind first resolves the SKU of the user's local offer through UserDataSource. It
 * then hides the lock when Apphud reports an active subscription or an active non-renewing
 * purchase of that SKU. Tapping the row reports the workout to the listener.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apphud.sdk.Apphud
import com.bumptech.glide.Glide
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.BASE_URL

class WorkoutHolder(layoutInflater: LayoutInflater, parent: ViewGroup, var holderListener: OnWorkoutClickListener) :
    RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_dashboard_workouts, parent, false)) {

    lateinit var previewImage: ImageView
    lateinit var previewTitle: TextView
    lateinit var lockedContent: ImageView

    /**
     * The views are looked up once per holder, not on every bind.
     */
    init {
        previewImage = itemView.findViewById(R.id.iv_workout_preview)
        previewTitle = itemView.findViewById(R.id.tv_workout_name)
        lockedContent = itemView.findViewById(R.id.iv_locked_content)
    }

    fun bind(workout: Workout) {
        previewTitle.text = workout.name

        // SKU of the user's local offer, checked as a non-renewing purchase
        var subID: String = ""
        // Each step guards the next: the subscription map must be non-empty, the offer's first
        // price non-empty, and the map entry keyed by that price must have a non-empty SKU;
        // otherwise subID stays empty. Each UserDataSource() call creates a new instance.
        if (UserDataSource().subsList.isNotEmpty()) {
            if (UserDataSource().userLocalOffer.prices[0].isNotEmpty()) {
                if (UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.sku?.isNotEmpty() == true) {
                    subID = UserDataSource().subsList[UserDataSource().userLocalOffer.prices[0]]?.sku!!
                }
            }
        }

        // Both branches set the visibility, so a recycled row never keeps the lock state of the
        // workout it showed before.
        if (Apphud.hasActiveSubscription() || Apphud.isNonRenewingPurchaseActive(subID)) {
            lockedContent.visibility = View.GONE
        } else {
            lockedContent.visibility = View.VISIBLE
        }
        
        Glide.with(itemView.context)
            .load(BASE_URL + workout.imageUrl)
            .placeholder(R.drawable.gray_background)
            .into(previewImage)

        // The listener is set again on each bind, so a recycled row reports its current workout.
        itemView.setOnClickListener {
            holderListener.onClick(workout)
        }
    }

}
