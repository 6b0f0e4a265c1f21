/*
 * Shows a diet program loaded from a bundled JSON asset as a list of days. The asset is parsed
 * with Gson into DietBase, a DietAdapter is installed, and two listeners are then registered on
 * it. The meal listener opens a recipe, and the header listener exposes the parsed diet and
 * handles going back. Finally the adapter gets the program's days. Every later step casts the
 * list's adapter to DietAdapter, so the adapter must be installed first.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.DietBase
import io.workout.fitnessapp.api.models.Meals
import io.workout.fitnessapp.dashboard.ui.food.adapters.DietAdapter
import io.workout.fitnessapp.dashboard.ui.food.adapters.OnDietHeaderListener
import io.workout.fitnessapp.dashboard.ui.food.adapters.OnMealClickListener
import io.workout.fitnessapp.utils.FOOD_FROM_DIET
import io.workout.fitnessapp.utils.getAssetJsonData

class DietFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_food_diet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The asset is read and parsed again each time the view is created, on the main thread.
        val dietJson = getAssetJsonData("food_program.json")
        val currentDiet = Gson().fromJson(dietJson, DietBase::class.java)

        requireView().findViewById<RecyclerView>(R.id.list_diet_days).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The blocks below fetch this adapter back through a cast, so this assignment must
            // come before them.
            adapter = DietAdapter()
        }
        requireView().findViewById<RecyclerView>(R.id.list_diet_days).apply {
            (adapter as DietAdapter).setDayListener(object :
                OnMealClickListener {
                override fun onMealClicked(meal: Meals) {
                    val data = Bundle().apply {
                        // Only the first recipe of the meal is passed on, serialized to JSON under
                        // FOOD_FROM_DIET. A meal with an empty recipe list throws here.
                        putString(FOOD_FROM_DIET, Gson().toJson(meal.recipes[0]))
                    }
                    findNavController().navigate(R.id.navigation_food_view_recipe, data)
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.list_diet_days).apply {
            (adapter as DietAdapter).setHeaderListener(object :
                OnDietHeaderListener {
                // The header reads the same parsed object whose days are handed to the adapter
                // below.
                override val dietInfo: DietBase = currentDiet

                override fun onBackClick() {
                    // Back navigates forward to the food destination instead of popping the back
                    // stack.
                    findNavController().navigate(R.id.navigation_food)
                }

            })
        }
        // The days are supplied last, after both listeners are in place.
        requireView().findViewById<RecyclerView>(R.id.list_diet_days).apply {
            (adapter as DietAdapter).updateDays(currentDiet.data.days)
        }
    }
}
