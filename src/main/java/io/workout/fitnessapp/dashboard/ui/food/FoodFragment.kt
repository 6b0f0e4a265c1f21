/*
 * Builds the food dashboard screen. It shows today's date and the user's avatar, then loads a diet
 * program from a bundled JSON asset with Gson and shows the program's name and image in a card.
 * From that program it collects every distinct recipe across all days and meals, draws five at
 * random into a horizontal list, and routes taps through DashboardActivity navigation. A tapped
 * recommendation is serialized back to JSON under FOOD_FROM_RECOMMENDED, which the recipe screen
 * parses to rebuild the Recipe.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.DietBase
import io.workout.fitnessapp.api.models.Recipe
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.ui.dashboard.MarginDecorator
import io.workout.fitnessapp.dashboard.ui.food.adapters.OnFoodClickListener
import io.workout.fitnessapp.dashboard.ui.food.adapters.RecommendFoodAdapter
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.FOOD_FROM_RECOMMENDED
import io.workout.fitnessapp.utils.getAssetJsonData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FoodFragment : Fragment() {

    private lateinit var foodViewModel: FoodViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the model to this fragment, so it outlives
        // configuration changes for as long as the fragment does.
        foodViewModel = ViewModelProviders.of(this).get(FoodViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_food, container, false)
        // The pattern gives the day number, the full month name in the device locale and a
        // four-digit year.
        root.findViewById<TextView>(R.id.food_current_date).text =
            SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())
        updateAvatar()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists by this point, so the avatar lookup in updateAvatar can find its image
        // view.
        updateAvatar()
        // The recommendation list below is built from this same parsed program, so it only ever
        // offers recipes that appear in the asset.
        val json = getAssetJsonData("food_program.json")
        val base = Gson().fromJson(json, DietBase::class.java)
        requireView().findViewById<TextView>(R.id.tv_current_diet_name).text = base.data.name
        Glide.with(requireContext())
            .load(base.data.imageUrl)
            .placeholder(R.drawable.gray_background)
            .into(view.findViewById<ImageView>(R.id.iv_current_workout_preview))
        // The avatar goes through this fragment's own NavController, while the other buttons go
        // through DashboardActivity.
        requireView().findViewById<CircularImageView>(R.id.iv_workout_avatar).setOnClickListener {
            findNavController().navigate(R.id.navigation_profile)
        }
        requireView().findViewById<CardView>(R.id.card_current_diet).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_food_view_diet)
        }
        requireView().findViewById<TextView>(R.id.btn_food_calories).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_food_calories)
        }
        // Walks days, then meals, then recipes, keeping the first occurrence and skipping any
        // recipe equal, by Recipe's equals, to one already added.
        var allRecipes = mutableListOf<Recipe>()
        base.data.days.forEach {
            it.meals.forEach { meal ->
                meal.recipes.forEach { recipe ->
                    if(!allRecipes.contains(recipe)) allRecipes.add(recipe)
                }
            }
        }
        // Makes five independent draws over 0..4 inclusive, so the same recipe can be picked more
        // than once. A program with two distinct recipes still yields five entries.
        val recomend = mutableListOf<Recipe>()
        for(i in 0..4){
            recomend.add(allRecipes.random())
        }
        requireView().findViewById<RecyclerView>(R.id.list_recommend_meals).addItemDecoration(MarginDecorator())
        requireView().findViewById<RecyclerView>(R.id.list_recommend_meals).layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL, false)
        // The listener serializes the tapped Recipe into a Bundle; RecipeFragment reads that key
        // both to rebuild the recipe and to send its back button to the food screen.
        requireView().findViewById<RecyclerView>(R.id.list_recommend_meals).adapter = RecommendFoodAdapter(object : OnFoodClickListener{
            override fun click(food: Recipe) {
                val data = Bundle().apply {
                    putString(FOOD_FROM_RECOMMENDED, Gson().toJson(food))
                }
                (activity as DashboardActivity).navigateToWithArgs(R.id.navigation_food_view_recipe, data)
            }
        })
        (requireView().findViewById<RecyclerView>(R.id.list_recommend_meals).adapter as RecommendFoodAdapter).updateRecipes(recomend)
        requireView().findViewById<TextView>(R.id.btn_all_recipes).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_food_all_recipes)
        }
    }

    /**
     * Decodes the stored photo path into an ARGB_8888 bitmap and falls back to the default avatar
     * when decoding returns null. The image view is reached through the fragment's view, so
     * nothing changes until that view exists.
     */
    fun updateAvatar(){
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val bitmap =
            BitmapFactory.decodeFile(UserDataSource().photo, options)
        if (bitmap != null) {
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageBitmap(bitmap)
        }
        else{
            view?.findViewById<CircularImageView>(R.id.iv_workout_avatar)?.setImageResource(R.drawable.ic_profile_avatar)
        }
    }
}
