/*
 * Shows one recipe that arrives as a JSON string argument under one of three keys:
 * FOOD_FROM_RECOMMENDED, FOOD_FROM_DIET or FOOD_FROM_ALL_RECIPES. The key used records which
 * screen opened it. The back button returns to that screen, and the same non-blank value is parsed
 * with Gson into a Recipe. That Recipe's nutrition values, energy, preparation time, cooking
 * method, ingredient list and image fill the layout.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Recipe
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.food.adapters.RecipeIngridientsAdapter
import io.workout.fitnessapp.utils.FOOD_FROM_ALL_RECIPES
import io.workout.fitnessapp.utils.FOOD_FROM_DIET
import io.workout.fitnessapp.utils.FOOD_FROM_RECOMMENDED

class RecipeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_food_view_recipe, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each key is tested separately rather than with else-if. If more than one key held a
        // non-blank value, each matching navigateTo would run in turn.
        requireView().findViewById<ImageView>(R.id.btn_recipe_back).setOnClickListener {
            if(!(arguments?.getString(FOOD_FROM_RECOMMENDED)).isNullOrBlank()){
                (activity as DashboardActivity).navigateTo(R.id.navigation_food)
            }
            if(!(arguments?.getString(FOOD_FROM_ALL_RECIPES)).isNullOrBlank()){
                (activity as DashboardActivity).navigateTo(R.id.navigation_food_all_recipes)
            }
            if(!(arguments?.getString(FOOD_FROM_DIET)).isNullOrBlank()){
                (activity as DashboardActivity).navigateTo(R.id.navigation_food_view_diet)
            }
        }
        // Takes the first non-blank key in the order recommended, diet, all recipes. If none is
        // set, recipeData stays null and the views keep their layout defaults.
        var recipeData: String? = null
        if(!(arguments?.getString(FOOD_FROM_RECOMMENDED)).isNullOrBlank()){
            recipeData = arguments?.getString(FOOD_FROM_RECOMMENDED)
        }
        else if(!(arguments?.getString(FOOD_FROM_DIET)).isNullOrBlank()){
            recipeData = arguments?.getString(FOOD_FROM_DIET)
        }
        else if(!(arguments?.getString(FOOD_FROM_ALL_RECIPES)).isNullOrBlank()){
            recipeData = arguments?.getString(FOOD_FROM_ALL_RECIPES)
        }
        if(recipeData != null) {
            val recipe = Gson().fromJson(recipeData, Recipe::class.java)
            requireView().findViewById<TextView>(R.id.tv_recipe_name).text = recipe.name
            // The numeric fields are shown through plain toString, with no units or rounding added
            // here.
            requireView().findViewById<TextView>(R.id.tv_meal_carbohydrates).text =
                recipe.carbohydrates.toString()
            requireView().findViewById<TextView>(R.id.tv_meal_weight).text = recipe.grams.toString()
            requireView().findViewById<TextView>(R.id.tv_meal_protein).text =
                recipe.proteins.toString()
            requireView().findViewById<TextView>(R.id.tv_meal_fat).text = recipe.fats.toString()
            // Energy and time go through formatted string resources so that their surrounding text
            // comes from the resources.
            requireView().findViewById<TextView>(R.id.tv_meal_energy).text =
                getString(R.string.food_recipe_energy, recipe.calories)
            // The value passed to the format is preparationTime divided by 60, so a stored 1500 is
            // shown as 25.
            requireView().findViewById<TextView>(R.id.tv_meal_time).text = getString(
                R.string.food_recipe_meal_preparation_time,
                recipe.preparationTime / 60
            )
            requireView().findViewById<TextView>(R.id.tv_cooking_method).text =
                recipe.cookingMethod

            requireView().findViewById<RecyclerView>(R.id.list_ingredients).layoutManager =
                LinearLayoutManager(requireContext())
            // A new adapter is created and then filled through updateIngridients. The cast is
            // needed because the adapter property is typed as the generic RecyclerView.Adapter.
            requireView().findViewById<RecyclerView>(R.id.list_ingredients).adapter = RecipeIngridientsAdapter()
            (requireView().findViewById<RecyclerView>(R.id.list_ingredients).adapter as RecipeIngridientsAdapter).updateIngridients(
                recipe.ingredients
            )

            // Glide shows the gray placeholder until the image at imageUrl finishes loading.
            Glide.with(requireContext()).load(recipe.imageUrl).placeholder(R.drawable.gray_background)
                .into(requireView().findViewById<ImageView>(R.id.iv_recipe_preview))
        }
    }
}
