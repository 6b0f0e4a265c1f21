/*
 * Runs the profile screen. Each row leads to a DashboardActivity destination, an external web
 * page, a test reminder alarm or the image picker, and the screen shows the stored first name and
 * avatar. The avatar path lives in UserDataSource.photo: updateAvatar reads it, and
 * onActivityResult stores the picked file's path there before calling updateAvatar again. The
 * navigation rows cast activity to DashboardActivity, so the fragment must be hosted there.
 */
package io.workout.fitnessapp.dashboard.ui.profile

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.github.dhaval2404.imagepicker.ImagePicker
import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

import java.io.File

class AccountFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view is already set when onViewCreated runs, so the view lookups in
        // updateAvatar find the avatar here.
        updateAvatar()

        view.findViewById<ImageView>(R.id.btn_profile_back).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        }

        view.findViewById<RelativeLayout>(R.id.btn_profile_open_data).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_profile_user_data)
        }

        view.findViewById<RelativeLayout>(R.id.btn_app_terms_of_use).setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://fitness.example/terms_and_conditions_of_use.html"
                )
            )
            startActivity(intent)
        }

        view.findViewById<RelativeLayout>(R.id.btn_train_reminder)
            .setOnClickListener {
                val intent = Intent(requireContext(), TrainingPushReceiver::class.java)
                // The request code is fixed, so a second tap gets the same PendingIntent, and
                // AlarmManager replaces the earlier alarm instead of adding another.
                val alarmIntent = PendingIntent.getBroadcast(
                    WorkoutApp.applicationContext(), 234324243, intent, 0
                )
                val alarmManager =
                    requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The index-set syntax calls AlarmManager.set with a wall-clock trigger time 5000
                // ms from now. TrainingPushReceiver then receives the broadcast even if the device
                // is asleep.
                alarmManager[AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000] = alarmIntent
                Toast.makeText(requireContext(), "Alarm set in 5 seconds", Toast.LENGTH_LONG).show()
            }

        view.findViewById<RelativeLayout>(R.id.btn_app_privacy_policy).setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://fitness.example/privacy_policy.html"
                )
            )
            startActivity(intent)
        }

        val name = view.findViewById<TextView>(R.id.tv_profile_name)
        val userDataSource = UserDataSource()
        name.text = userDataSource.firstName

        view.findViewById<RelativeLayout>(R.id.btn_user_goal).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_profile_user_goal)
        }

        requireView().findViewById<CircularImageView>(R.id.iv_profile_avatar).setOnClickListener {
            // The picker crops the image to a square, compresses it and caps it at 1080 by 1080
            // pixels. Its result comes back through onActivityResult.
            ImagePicker.with(this)

                .cropSquare()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start()
        }
    }

    /**
     * Decodes the stored photo path as an ARGB_8888 bitmap. If decoding yields null, the default
     * avatar icon is shown instead. Both branches do nothing once the fragment has no view.
     */
    fun updateAvatar() {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val photoPath = UserDataSource().photo
        val bm = BitmapFactory.decodeFile(photoPath, options)
        if (bm != null) {
            view?.findViewById<CircularImageView>(R.id.iv_profile_avatar)?.setImageBitmap(bm)
        } else {
            view?.findViewById<CircularImageView>(R.id.iv_profile_avatar)?.setImageResource(R.drawable.ic_profile_avatar)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the picked file's absolute path is saved as the photo and the avatar is
        // redrawn from it. On RESULT_ERROR a toast shows the picker's error text, and any other
        // result, such as a cancel, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            val file = ImagePicker.getFile(data)!!
            File(context?.filesDir?.absolutePath + "/" + file.name).createNewFile()
            UserDataSource().photo = file.absolutePath
            updateAvatar()
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(context, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        }
    }

}
