/*
 * Shows the food overview screen, stamping the current date into its layout when the view is
 * inflated. Its two buttons move to the daily meal and all-recipes destinations through the
 * hosting DashboardActivity, and the avatar opens the profile through the navigation controller.
 * updateAvatar shows the stored user photo, or a default drawable when it cannot be decoded.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.mikhaellopez.circularimageview.CircularImageView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaloriesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The date is formatted once, at inflation, in the device locale: an unpadded day, the
        // full month name and a four-digit year.
        return inflater.inflate(R.layout.fragment_food_calories_view, container, false).apply {
            findViewById<TextView>(R.id.food_current_date).text =
                SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(
                    Date()
                )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run after inflation, because updateAvatar reaches the image through view and
        // does nothing while there is no view.
        updateAvatar()
        // The cast throws if the fragment is hosted by any activity other than DashboardActivity.
        requireView().findViewById<TextView>(R.id.btn_daily_meal).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_food)
        }
        requireView().findViewById<TextView>(R.id.btn_all_recipes).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_food_all_recipes)
        }
        requireView().findViewById<CircularImageView>(R.id.iv_workout_avatar).setOnClickListener {
            findNavController().navigate(R.id.navigation_profile)
        }
    }

    /**
     * This is public, so callers can refresh the avatar again after the photo changes.
     */
    fun updateAvatar() {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // triggers the fallback below.
        val bitmap = BitmapFactory.decodeFile(UserDataSource().photo, options)
        if (bitmap != null) {
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageBitmap(bitmap)
        } else {
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageResource(R.drawable.ic_profile_avatar)
        }
    }
}
