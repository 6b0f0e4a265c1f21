/*
 * Shows the workout dashboard: a greeting with the user's name, today's date, an avatar, the
 * current program workout and a horizontal list of recommended workouts. WorkoutViewModel loads
 * both data sets, and the fragment fills its views from the view model's LiveData once the view
 * exists. Tapping a workout card or a recommendation turns the Workout into JSON with Gson and
 * passes it to DashboardActivity for navigation. Starting the player needs an Apphud subscription
 * or lifetime purchase. When the player returns result code 777, its extras go on to a feedback
 * activity.
 */
package io.workout.fitnessapp.dashboard.ui.workout

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apphud.sdk.Apphud
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.dashboard.MarginDecorator
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FeedbackTrainActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.WORKOUT_FRAGMENT_DATA
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA
import io.workout.fitnessapp.utils.getNavigationRouteId

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the click listener for the recommendation list: the adapter receives this fragment and
 * reports taps through click.
 */
class WorkoutFragment : Fragment(), OnWorkoutClickListener {
    private lateinit var workoutViewModel: WorkoutViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the view model and its loaded data outlive a recreated view
        // but not the fragment itself.
        workoutViewModel = ViewModelProviders.of(this).get(WorkoutViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_workout, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list scrolls sideways. Adapter and margin decoration are attached before data
        // arrives, so the cast in the observer below finds a RecommendWorkoutAdapter.
        view.findViewById<RecyclerView>(R.id.list_recommend_workouts).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.list_recommend_workouts).adapter = RecommendWorkoutAdapter(this)
        view.findViewById<RecyclerView>(R.id.list_recommend_workouts).addItemDecoration(
            MarginDecorator()
        )

        // Runs on every view creation, so returning to this screen reloads both the
        // recommendations and the current workout.
        workoutViewModel.fetchWorkouts()

        view.findViewById<ConstraintLayout>(R.id.workout_header_main).setOnClickListener {
            var dashboard = activity as DashboardActivity

            dashboard.navigateTo(R.id.navigation_profile)
        }


        workoutViewModel.recommendWorkouts.observe(viewLifecycleOwner, Observer { workouts ->
            (view.findViewById<RecyclerView>(R.id.list_recommend_workouts).adapter as RecommendWorkoutAdapter).updateWorkouts(workouts)
        })

        // Each emission rebinds the preview, duration and name and replaces both button listeners,
        // so the buttons act on the latest workout.
        workoutViewModel.currentWorkout.observe(viewLifecycleOwner, Observer { workout ->
            Glide.with(requireContext()).load(BASE_URL + workout.imageUrl).placeholder(R.drawable.gray_background).into(view.findViewById<ImageView>(R.id.iv_current_workout_preview))
            // Integer division: a duration of 150 gives 2 and shows the minute string, while 45
            // gives 0 and falls back to the raw value.
            var duration = workout.duration / 60

            if (duration != 0) {
                view.findViewById<TextView>(R.id.tv_current_workout_duration).text = getString(R.string.exercise_duration_min, duration)
            } else {
                view.findViewById<TextView>(R.id.tv_current_workout_duration).text = getString(R.string.exercise_duration, workout.duration)
            }

            view.findViewById<TextView>(R.id.tv_current_workout_name).text = workout.name

            view.findViewById<CardView>(R.id.btn_workout_more).setOnClickListener {
                val bundle = Bundle()
                bundle.putString(WORKOUT_FRAGMENT_DATA, Gson().toJson(workout))
                (activity as DashboardActivity).navigateToWithArgs(R.id.navigation_workout_workout_day, bundle)
            }

            view.findViewById<ImageView>(R.id.btn_workout_start_player).setOnClickListener {

                // An active subscription or an active non-renewing purchase for the lifetime
                // product id unlocks the player. Otherwise the user goes to the route named by the
                // local offer's inappscreen, carrying the same workout JSON.
                if (Apphud.hasActiveSubscription() || Apphud.isNonRenewingPurchaseActive(UserDataSource().lifetimeSubId)) {
                    val intent = Intent(context, FlatExerciseActivity::class.java)
                    intent.putExtra(WORKOUT_PLAYER_DATA, Gson().toJson(workout))
                    // Launched through the host activity with request code 777.
                    activity?.startActivityForResult(intent, 777)
                } else {
                    (activity as DashboardActivity).navigateToWithArgs(getNavigationRouteId(UserDataSource().userLocalOffer.inappscreen), Bundle().apply { putString(WORKOUT_PLAYER_DATA, Gson().toJson(workout)) })
                }
            }
        })




        view.findViewById<TextView>(R.id.workout_current_date).text = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())

        view.findViewById<TextView>(R.id.workout_username).text = getString(R.string.dashboard_greeting_user, UserDataSource().firstName)

        view.findViewById<TextView>(R.id.btn_workout_all_exercises).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_workout_all_exercises)
        }
    }

    /**
     * Reads the stored photo path and decodes it at full ARGB_8888 colour. When decoding returns
     * null, as with a missing or unreadable file, the default avatar drawable is shown. The view?
     * calls make it do nothing when no view is attached.
     */
    fun updateAvatar() {
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        var photoBitmap = BitmapFactory.decodeFile(UserDataSource().photo, options)

        if (photoBitmap != null) {
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageBitmap(photoBitmap)
        } else {
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageResource(R.drawable.ic_profile_avatar)
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshes on each resume, so a photo changed on another screen shows on return.
        updateAvatar()
    }

    override fun click(workout: Workout) {
        val bundle = Bundle()
        bundle.putString(WORKOUT_FRAGMENT_DATA, Gson().toJson(workout))
        (activity as DashboardActivity).navigateToWithArgs(R.id.navigation_workout_workout_day, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The feedback screen opens only when the result code equals 777; the request code is not
        // checked.
        if (resultCode == 777) {
            val intent = Intent(activity, FeedbackTrainActivity::class.java)
            // The player's extras (workout_id, energy, length_train) are handed on to the
            // feedback screen.
            data?.extras?.let { intent.putExtras(it) }

            startActivity(intent)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
