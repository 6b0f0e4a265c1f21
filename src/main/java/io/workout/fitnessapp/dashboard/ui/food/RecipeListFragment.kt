/*
 * Shows each distinct recipe from the bundled food program asset in one list, with a header that
 * filters by tag and opens other screens. onViewCreated parses food_program.json into a DietBase
 * and walks its days, meals and recipes to collect unique recipes and tag names. It then hands
 * both to a RecipeListAdapter. Two listener objects route adapter events back here: recipe taps
 * open the recipe screen, and header events load the avatar, navigate, or swap the shown recipes
 * for a tag-filtered subset. All list wiring goes through requireView(), so it only runs once the
 * view exists.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.DietBase
import io.workout.fitnessapp.api.models.Recipe
import io.workout.fitnessapp.dashboard.model.local.data.Tag
import io.workout.fitnessapp.dashboard.ui.food.adapters.OnRecipeClickListener
import io.workout.fitnessapp.dashboard.ui.food.adapters.OnRecipeHeaderClickListener
import io.workout.fitnessapp.dashboard.ui.food.adapters.RecipeListAdapter
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.FOOD_FROM_ALL_RECIPES
import io.workout.fitnessapp.utils.getAssetJsonData
import kotlinx.android.synthetic.main.fragment_food_recipe_list.view.*

class RecipeListFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_food_recipe_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // tags holds raw tag names in first-seen order, and tagsToSend wraps each of them as a Tag
        // for the adapter.
        val tags = arrayListOf<String>()
        val tagsToSend = arrayListOf<Tag>()
        val recipes = arrayListOf<Recipe>()
        // The whole program is read from assets and parsed in place each time this view is
        // created.
        val jsonFileString =
            getAssetJsonData("food_program.json")
        val gson = Gson()
        val food: DietBase = gson.fromJson(jsonFileString, DietBase::class.java)


        // A recipe reused by several meals or days is added once, on its first sighting, because
        // contains() compares with equals. Tags keep first-seen order too: recipes tagged [vegan,
        // quick] and then [quick, keto] give tags [vegan, quick, keto].
        food.data.days.forEach { days ->
            days.meals.forEach {
                it.recipes.forEach { recipe ->
                    if (!recipes.contains(recipe)) recipes.add(recipe)
                    recipe.tags.forEach { tag -> if (!tags.contains(tag)) tags.add(tag) }
                }
            }
        }

        tags.forEach {
            tagsToSend.add(Tag(it))
        }

        // The layout manager and adapter must be set before the update and listener calls below,
        // which all cast the adapter back to RecipeListAdapter.
        requireView().list_recipes.layoutManager = LinearLayoutManager(requireContext())
        requireView().list_recipes.adapter = RecipeListAdapter()
        (requireView().list_recipes.adapter as RecipeListAdapter).updateRecipes(recipes)
        (requireView().list_recipes.adapter as RecipeListAdapter).updateTagsList(tagsToSend)
        (requireView().list_recipes.adapter as RecipeListAdapter).setRecipeListener(
            object : OnRecipeClickListener {
                override fun onRecipeClicked(recipe: Recipe) {
                    val bundle = Bundle()
                    // The destination receives the recipe as a JSON string under
                    // FOOD_FROM_ALL_RECIPES and has to parse it back into the same model.
                    bundle.putString(FOOD_FROM_ALL_RECIPES, Gson().toJson(recipe))
                    findNavController().navigate(R.id.navigation_food_view_recipe, bundle)
                }
            })

        (requireView().list_recipes.adapter as RecipeListAdapter).setHeaderListener(
            object : OnRecipeHeaderClickListener {
                override fun updateUserAvatar(image: CircularImageView?) {
                    val options = BitmapFactory.Options()
                    // ARGB_8888 asks for full 32-bit colour when the stored profile photo is
                    // decoded.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    val bitmap: Bitmap? =
                        BitmapFactory.decodeFile(UserDataSource().photo, options)
                    // If the photo path yields no bitmap, the default avatar drawable is shown
                    // instead. A null image view makes both branches do nothing.
                    if (bitmap != null) {
                        image?.setImageBitmap(bitmap)
                    } else {
                        image?.setImageResource(R.drawable.ic_profile_avatar)
                    }
                }

                override fun navigateToDaily() {
                    findNavController().navigate(R.id.navigation_food)
                }

                override fun navigateToProfile() {
                    findNavController().navigate(R.id.navigation_profile)
                }

                override fun navigateToCalories() {
                    findNavController().navigate(R.id.navigation_food_calories)
                }

                // A tag keeps the recipes whose tag list contains that tag's name, so tag quick
                // keeps both recipes in the example above. A null tag hands the adapter's whole
                // recipes list back, which clears the filter. Both paths read the adapter's
                // recipes property as their source.
                override fun filterByTag(tag: Tag?) {
                    if (tag != null) {
                        val filteredRecipes =
                            (requireView().list_recipes.adapter as RecipeListAdapter).recipes.filter {
                                it.tags.contains(tag.name)
                            } as ArrayList<Recipe>
                        (requireView().list_recipes.adapter as RecipeListAdapter).updateRecipeQuery(
                            filteredRecipes
                        )
                    } else {
                        (requireView().list_recipes.adapter as RecipeListAdapter).updateRecipeQuery((requireView().list_recipes.adapter as RecipeListAdapter).recipes as ArrayList<Recipe>)
                    }
                }
            })
    }
}
