/*
 * Opens DashboardActivity on a tall 400 × 1400 dp screen, taps the food tab in setUp, and then
 * walks the food screens by tapping views found by id or by their visible text. texts() and find()
 * walk the view tree depth-first and skip anything not shown, so assertions see only what a user
 * could see, in child order. tap(text) climbs from the matching TextView to the first ancestor
 * that has a click listener. Each tap idles the main looper, so navigation has settled before the
 * next check. Expected names, calories and ingredients are those of the bundled plan.
 */
package io.workout.fitnessapp.dashboard.ui.food

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.standIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The food screens as a user reaches them from the dashboard's bottom bar; a tall screen shows every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FoodTest {

    private lateinit var activity: DashboardActivity

    /** The bundled plan's six distinct recipes (food_program.json). */
    private val planRecipes = listOf(
        "Oatmeal with berries", "Chicken salad", "Baked salmon with rice",
        "Scrambled eggs on toast", "Lentil soup", "Vegetable stir-fry"
    )

    @Before
    fun setUp() {
        standIn()
        // Every test starts on navigation_food, because setUp taps the food tab after building the
        // activity.
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.navigation_food).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun destination() = activity.navController.currentDestination?.id

    /**
     * A hidden view drops its whole subtree, because isShown is false for children of a hidden
     * parent. With no argument, the walk starts at the window's decor view.
     */
    private fun texts(view: View = activity.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first shown TextView whose whole text equals the argument, searching children in
     * order; a partial match does not count.
     */
    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the first shown text; the tap lands on the nearest view that handles clicks. */
    private fun tap(text: String) {
        var view = find(activity.window.decorView, text) ?: throw AssertionError("\"$text\" not shown")
        // Labels are often plain TextViews inside a clickable row, so the click goes to the
        // nearest ancestor that has a listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The recipe names of the all-recipes list's rows, in order. */
    private fun recipeRows(): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.list_recipes)
        // Only rows the RecyclerView has laid out are children; the tall screen keeps all six
        // attached. mapNotNull skips children without a recipe name view.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_recipe_name)?.text?.toString() }
    }

    /**
     * Computed on each use in the default locale, so it matches the date the screens show when the
     * test runs.
     */
    private val today get() = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())

    @Test
    fun foodTabShowsTheDietAndFiveRecommendedRecipesThatOpenAndReturn() {
        assertEquals(R.id.navigation_food, destination())
        assertTrue(texts().containsAll(listOf(today, "Balanced starter plan")))
        val recommended = activity.findViewById<RecyclerView>(R.id.list_recommend_meals)
        // itemCount counts adapter items, not laid-out rows.
        assertEquals(5, recommended.adapter!!.itemCount)
        val first = recommended.getChildAt(0).findViewById<TextView>(R.id.tv_recommend_workout_name).text.toString()
        assertTrue(first in planRecipes)

        // Clicking the row itself opens the recipe of that name.
        recommended.getChildAt(0).performClick()
        idle()
        assertEquals(R.id.navigation_food_view_recipe, destination())
        assertEquals(first, activity.findViewById<TextView>(R.id.tv_recipe_name).text.toString())
        tap(R.id.btn_recipe_back)
        assertEquals(R.id.navigation_food, destination())
    }

    @Test
    fun foodTabLinksLeadToProfileCaloriesAndAllRecipes() {
        tap(R.id.btn_food_calories)
        assertEquals(R.id.navigation_food_calories, destination())
        // Navigating directly puts the test back on the food tab without depending on a back
        // button.
        activity.navController.navigate(R.id.navigation_food)
        idle()
        tap(R.id.btn_all_recipes)
        assertEquals(R.id.navigation_food_all_recipes, destination())
        activity.navController.navigate(R.id.navigation_food)
        idle()
        tap(R.id.iv_workout_avatar)
        assertEquals(R.id.navigation_profile, destination())
    }

    @Test
    fun dietDayLunchOpensItsRecipeWithIngredientsAndBackReturnsToTheDiet() {
        tap("Balanced starter plan")
        assertEquals(R.id.navigation_food_view_diet, destination())
        val diet = texts()
        assertTrue(diet.containsAll(listOf("Balanced starter plan", "1350 kcal", "3 days", "Day 1", "Day 2", "Day 3")))
        // The slice runs from just after "Day 1" up to and including "Day 2": the day's three
        // meals in order, each followed by its kcal.
        assertEquals(listOf("Breakfast", "350 kcal", "Lunch", "480 kcal", "Dinner", "620 kcal", "Day 2"),
            diet.subList(diet.indexOf("Day 1") + 1, diet.indexOf("Day 2") + 1))

        // Tapping a meal name opens its recipe; back then returns to the diet because the recipe
        // was opened from it.
        tap("Lunch")
        assertEquals(R.id.navigation_food_view_recipe, destination())
        val recipe = texts()
        assertTrue(recipe.containsAll(listOf("Chicken salad", "18", "350", "40", "24", "480 kcal", "20 min",
            "Grill the chicken breast, slice it and toss with the leaves, tomatoes, cucumber and olive oil.")))
        val ingredients = activity.findViewById<RecyclerView>(R.id.list_ingredients)
        // The ingredient list reads as name and amount pairs in plan order.
        assertEquals(listOf("Chicken breast", "150 g", "Lettuce", "80 g", "Cherry tomatoes", "60 g", "Cucumber", "50 g", "Olive oil", "10 g"),
            texts(ingredients))

        tap(R.id.btn_recipe_back)
        assertEquals(R.id.navigation_food_view_diet, destination())
        tap(R.id.btn_diet_back)
        assertEquals(R.id.navigation_food, destination())
    }

    @Test
    fun allRecipesListsEachPlanRecipeOnceFiltersByOneTagAndASecondTapClears() {
        tap(R.id.btn_all_recipes)
        assertEquals(planRecipes, recipeRows())

        tap("Vegetarian")
        // One tag filters the full list; a second, different tag replaces it, and tapping the
        // active tag again restores all six.
        assertEquals(listOf("Oatmeal with berries", "Lentil soup", "Vegetable stir-fry"), recipeRows())
        // Another tag replaces the first rather than narrowing it further.
        tap("Lunch")
        assertEquals(listOf("Chicken salad", "Lentil soup"), recipeRows())
        tap("Lunch")
        assertEquals(planRecipes, recipeRows())

        // A recipe opened from the full list returns there on back.
        tap("Lentil soup")
        assertEquals(R.id.navigation_food_view_recipe, destination())
        assertEquals("Lentil soup", activity.findViewById<TextView>(R.id.tv_recipe_name).text.toString())
        tap(R.id.btn_recipe_back)
        assertEquals(R.id.navigation_food_all_recipes, destination())
    }

    @Test
    fun allRecipesHeaderLinksLeadToDailyMealCaloriesAndProfile() {
        tap(R.id.btn_all_recipes)
        assertTrue(today in texts())
        // The "Daily meal" header link leads back to the food tab.
        tap("Daily meal")
        assertEquals(R.id.navigation_food, destination())
        tap(R.id.btn_all_recipes)
        tap(R.id.btn_food_calories)
        assertEquals(R.id.navigation_food_calories, destination())
        tap(R.id.btn_all_recipes)
        tap(R.id.iv_workout_avatar)
        assertEquals(R.id.navigation_profile, destination())
    }

    @Test
    fun caloriesHubLinksToDailyMealAllRecipesAndProfile() {
        tap(R.id.btn_food_calories)
        assertTrue(today in texts())
        tap(R.id.btn_daily_meal)
        assertEquals(R.id.navigation_food, destination())
        tap(R.id.btn_food_calories)
        tap(R.id.btn_all_recipes)
        assertEquals(R.id.navigation_food_all_recipes, destination())
        // Navigates straight to the calories hub before checking its avatar link.
        activity.navController.navigate(R.id.navigation_food_calories)
        idle()
        tap(R.id.iv_workout_avatar)
        assertEquals(R.id.navigation_profile, destination())
    }
}
