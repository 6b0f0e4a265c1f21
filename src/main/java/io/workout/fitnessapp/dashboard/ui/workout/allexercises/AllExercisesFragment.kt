/*
 * Shows every exercise in a list whose header offers search, profile and program navigation.
 * AllExercisesViewModel loads exercises and tag names. This fragment drops exercises with repeated
 * ids, wraps each tag name in a Tag and hands both lists to SegmentedAllExercisesAdapter.
 * Searching filters the adapter's own exercise list locally by tag and by name. Tapping an
 * exercise opens SingleExerciseActivity. The adapter must be attached in onViewCreated before
 * onResume runs, because every callback in onResume casts list_page.adapter to that type.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Exercise
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.model.local.data.Tag
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

import kotlinx.android.synthetic.main.fragment_workout_all_exercises.view.*

class AllExercisesFragment : Fragment() {
    lateinit var viewModel: AllExercisesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment keeps this view model across view recreation and clears it when destroyed.
        viewModel = ViewModelProvider(this).get(AllExercisesViewModel::class.java)
        return inflater.inflate(R.layout.fragment_workout_all_exercises, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is laid out vertically using the fragment's context.
        requireView().list_page.layoutManager = LinearLayoutManager(this.context)
        // Later code reaches the adapter only through list_page.adapter, so a different adapter
        // type here would make each cast in onResume throw.
        requireView().list_page.adapter = SegmentedAllExercisesAdapter()
    }

    override fun onResume() {
        super.onResume()

        // Keeps only the first exercise seen for each id, in the order received: ids [3, 5, 3]
        // give [3, 5]. Each item is checked by a linear scan of the list built so far.
        viewModel.exerciseList.observe(viewLifecycleOwner, { list ->
            var exList = arrayListOf<Exercise>()
            list.forEach {
                val exists = exList.firstOrNull { ex -> ex.id == it.id}
                if(exists == null) {
                    exList.add(it)
                }
            }
            requireView().list_page.apply {
                (adapter as SegmentedAllExercisesAdapter).updateExercises(exList)
            }
        })

        viewModel.tagList.observe(viewLifecycleOwner, { list ->
            val newList = arrayListOf<Tag>()
            // Each tag name becomes one Tag, in the order the view model collected them.
            list.forEach { newList.add(Tag(it)) }
            requireView().list_page.apply {
                (adapter as SegmentedAllExercisesAdapter).updateTagsList(newList)
            }
        })

        // Starts the network load, and the two observers above fire once its results are posted.
        viewModel.fetchExercises()

        // EXERCISE CLICKED
        requireView().list_page.apply {
            (adapter as SegmentedAllExercisesAdapter).setExerciseListener(object : OnExerciseClickListener {
                override fun onExerciseClicked(exercise: Exercise) {
                    val intent = Intent(requireActivity(), SingleExerciseActivity::class.java)
                    // The exercise crosses to the next activity as a JSON string under the key
                    // "exercise".
                    intent.putExtra("exercise", Gson().toJson(exercise))
                    startActivity(intent)
                }
            })
        }

        // HEADER
        requireView().list_page.apply {
            (adapter as SegmentedAllExercisesAdapter).setHeaderListener(object : OnHeaderClickListener  {
                override fun navigateToPersonalProgram() {
                    (activity as DashboardActivity).navigateTo(R.id.navigation_workout)
                }

                override fun createSearchQuery(query: String) {}
                override fun searchQuery(query: String, tag: Tag?) {
                    val exAdapter = (requireView().list_page.adapter as SegmentedAllExercisesAdapter)

                    // With no tag and an empty query, the adapter's full exercise list is shown
                    // again unfiltered.
                    if(tag == null && query.isNullOrEmpty()) {
                        exAdapter.updateExerciseQuery(exAdapter.exercises as ArrayList<Exercise>)
                        return
                    }

                    var exercises = exAdapter.exercises


                    // A null tag lets every exercise through; otherwise the exercise's tags must
                    // contain the tag's name exactly.
                    var exercisesByTag= exercises.filter {
                        tag == null || it.tags.contains(tag.name)
                    }

                    // Name matching ignores case on both sides, so the query "PUSH" matches
                    // "Push-up".
                    var exercisesByQuery = exercisesByTag.filter {
                        query == null || query .isEmpty() || (it.name.toLowerCase() .contains (query.toLowerCase()))
                    }


                    (requireView().list_page.adapter as SegmentedAllExercisesAdapter).updateExerciseQuery(exercisesByQuery as ArrayList<Exercise>)
                }

                override fun updateUserAvatar(image: CircularImageView?) {
                    val bitmapOptions = BitmapFactory.Options()

                    // Asks the decoder for 32-bit colour pixels.
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // The photo path stored by UserDataSource is decoded directly. A null result,
                    // from a missing or unreadable file, falls back to the default avatar
                    // drawable.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(UserDataSource().photo, bitmapOptions)
                    if(bitmap != null) {
                        image?.setImageBitmap(bitmap)
                    } else {
                        image?.setImageResource(R.drawable.ic_profile_avatar)
                    }
                }

                override fun navigateToProfile() {
                    findNavController().navigate(R.id.navigation_profile)
                }

                override fun filterExerciseByTag(tag: Tag) {

                }
            })
        }
    }
}
