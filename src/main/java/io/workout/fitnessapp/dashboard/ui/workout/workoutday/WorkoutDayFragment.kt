/*
 * Shows one workout's detail screen from a Workout that arrives as a JSON string in the fragment
 * arguments. It fills the header texts, the preview image, a timeline of block and recovery
 * segments and a list of blocks. The same raw argument string is passed on unchanged, either to an
 * offer route through DashboardActivity or to the exercise player. When the player returns result
 * code 777, its extras are forwarded to the feedback screen.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutday

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.apphud.sdk.Apphud
import com.bumptech.glide.Glide
import com.google.gson.Gson

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutday.model.Graph
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FeedbackTrainActivity
import io.workout.fitnessapp.dashboard.ui.workout.workoutplayer.FlatExerciseActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.WORKOUT_FRAGMENT_DATA
import io.workout.fitnessapp.utils.WORKOUT_PLAYER_DATA
import io.workout.fitnessapp.utils.getNavigationRouteId

class WorkoutDayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_workout_exercise_list_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or blank argument asks the activity to return to the workout list, but the
        // setup below still runs; Gson returns null for a null string, so the data block is then
        // skipped.
        arguments?.getString(WORKOUT_FRAGMENT_DATA).apply {
            if (isNullOrBlank()) {
                (activity as DashboardActivity).navigateTo(R.id.navigation_workout)
            }
        }

        // Both lists get empty adapters first; the casts further down depend on these exact
        // adapter types to fill them once the workout is parsed.
        view.findViewById<RecyclerView>(R.id.graph_list).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.graph_list).adapter = WorkoutGraphAdapter()

        view.findViewById<RecyclerView>(R.id.list_exercises).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.list_exercises).adapter = BlockListAdapter()

        // The progress label is always set with day 1 here, whatever the workout data holds.
        view.findViewById<TextView>(R.id.tv_workout_progress).text = getString(R.string.workout_day_progress, 1)

        val workoutData = Gson().fromJson(arguments?.getString(WORKOUT_FRAGMENT_DATA), Workout::class.java)

        workoutData?.let { data ->
            val durationMinutes: Int = data.duration / 60
            if (durationMinutes != 0) {
                view.findViewById<TextView>(R.id.tv_workout_duration).apply {
                    text = getString(R.string.exercise_duration_min, durationMinutes)
                }
            } else {
                view.findViewById<TextView>(R.id.tv_workout_duration).apply {
                    text = getString(R.string.exercise_duration, data.duration)
                }
            }

            view.findViewById<TextView>(R.id.tv_workout_energy).text =
                getString(R.string.workout_energy, data.kcal_count)
            view.findViewById<TextView>(R.id.tv_workout_name).text = data.name

            // Tags are joined with a spaced bullet, so ["Legs", "Core"] becomes "Legs  •  Core";
            // an empty list leaves the text empty.
            var tagText = ""
            data.tags.indices.forEach { index ->
                if (index == 0) {
                    tagText += data.tags[index]
                } else {
                    tagText += "  •  ${data.tags[index]}"
                }
            }

            // Equipment names are joined with single spaces instead of bullets.
            var equipText = ""
            data.equipments.indices.forEach { index ->
                if (index == 0) {
                    equipText += data.equipments[index]
                } else {
                    equipText += " ${data.equipments[index]}"
                }
            }

            view.findViewById<TextView>(R.id.tv_workout_equip_list).text = equipText
            view.findViewById<TextView>(R.id.tv_workout_body_tags).text = tagText

            // This repeats the same minute or second choice as the header duration, but wraps the
            // result in the graph duration template.
            val durationGraphMinutes: Int = data.duration / 60
            if (durationGraphMinutes != 0) {
                view.findViewById<TextView>(R.id.tv_workout_duration_graph).apply {
                    val minutesString = getString(R.string.exercise_duration_min, durationGraphMinutes)
                    text = getString(R.string.workout_graph_duration, minutesString)
                }
            } else {
                view.findViewById<TextView>(R.id.tv_workout_duration_graph).apply {
                    val minutesString = getString(R.string.exercise_duration, data.duration)
                    text = getString(R.string.workout_graph_duration, minutesString)
                }
            }

            // The image path is appended to BASE_URL, and the gray background is shown until the
            // image loads.
            Glide.with(requireContext())
                .load(BASE_URL + data.imageUrl)
                .placeholder(R.drawable.gray_background)
                .into(view.findViewById(R.id.iv_workout_preview))

            val allGraphs = mutableListOf<Graph>()
            // Each block becomes one segment whose length is the sum of its exercise durations. A
            // positive recoveryTime adds a separate segment after it, with type -1. For example,
            // block A with exercises of 30 and 30 and recovery 15, followed by block B with
            // recovery 0, gives A 60, recovery 15, then B.
            data.blocks.forEach { workoutBlock ->
                val blockDuration = workoutBlock.exercises.sumOf { it.duration }
                allGraphs.add(Graph(blockDuration, workoutBlock.name, workoutBlock.type))

                if (workoutBlock.recoveryTime > 0) {
                    allGraphs.add(
                        Graph(
                            workoutBlock.recoveryTime,
                            getString(R.string.workout_graph_recovery),
                            -1
                        )
                    )
                }
            }

            with(view.findViewById<RecyclerView>(R.id.graph_list).adapter as WorkoutGraphAdapter) {
                updateGraphs(allGraphs)
            }
            with(view.findViewById<RecyclerView>(R.id.list_exercises).adapter as BlockListAdapter) {
                updateBlockPreview(data.blocks)
            }
        }

        view.findViewById<ImageView>(R.id.btn_workout_back).apply {
            setOnClickListener {
                (activity as DashboardActivity).navigateTo(R.id.navigation_workout)
            }
        }

        view.findViewById<CardView>(R.id.btn_workout_start).apply {
            setOnClickListener {
                // Without an active Apphud subscription and without an active non-renewing
                // purchase for the stored lifetime id, the user is routed to the screen mapped
                // from the stored offer's inappscreen value, carrying the workout JSON under
                // WORKOUT_PLAYER_DATA.
                if (!Apphud.hasActiveSubscription() && !Apphud.isNonRenewingPurchaseActive(
                        UserDataSource().lifetimeSubId
                    )
                ) {
                    (activity as DashboardActivity).apply {
                        val bundle = Bundle().apply {
                            putString(WORKOUT_PLAYER_DATA, arguments?.getString(WORKOUT_FRAGMENT_DATA))
                        }
                        navigateToWithArgs(
                            getNavigationRouteId(UserDataSource().userLocalOffer.inappscreen),
                            bundle
                        )
                    }
                } else {
                    // With access, the player starts directly with the same unparsed JSON string.
                    val intent = Intent(this@WorkoutDayFragment.context, FlatExerciseActivity::class.java).apply {
                        putExtra(WORKOUT_PLAYER_DATA, arguments?.getString(WORKOUT_FRAGMENT_DATA))
                    }
                    // Request code 777 identifies the player launch. Inside apply on a view, the
                    // fragment's method must be named, not the view's.
                    this@WorkoutDayFragment.startActivityForResult(intent, 777)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is compared, against 777, and the request code is not checked. When
        // data is null, the feedback screen opens with no extras. super is called for every
        // result.
        if (resultCode == 777) {
            val intent = Intent(activity, FeedbackTrainActivity::class.java).apply {
                data?.extras?.let { putExtras(it) }
            }
            startActivity(intent)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
