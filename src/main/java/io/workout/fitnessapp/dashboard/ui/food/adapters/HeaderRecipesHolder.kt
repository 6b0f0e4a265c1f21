/*
 * Binds the recipes screen header, showing today's date, the user avatar and a horizontal row of
 * tags, and routes taps to the profile, daily meal and calories screens through
 * OnRecipeHeaderClickListener. Tag taps become filter requests: TagsAdapter reports whether the
 * tapped tag ends up selected, and the listener receives either that tag or null.
 */
package io.workout.fitnessapp.dashboard.ui.food.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.model.local.data.Tag
import io.workout.fitnessapp.dashboard.ui.workout.allexercises.OnTagClickListener
import io.workout.fitnessapp.dashboard.ui.workout.allexercises.TagsAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HeaderRecipesHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    var listener: OnRecipeHeaderClickListener?
) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recipes_header, parent, false)) {

    private val dailyMeal = itemView.findViewById<TextView>(R.id.tv_daily_meal)
    private val calories = itemView.findViewById<TextView>(io.workout.fitnessapp.R.id.btn_food_calories)
    private val userAvatar = itemView.findViewById<CircularImageView>(io.workout.fitnessapp.R.id.iv_workout_avatar)
    private val currentDate = itemView.findViewById<TextView>(io.workout.fitnessapp.R.id.food_current_date)
    private var listTags = itemView.findViewById<RecyclerView>(R.id.list_recipe_tags)

    fun bind(tags: List<Tag>) {

        // The avatar view is handed to the listener to fill in.
        listener?.updateUserAvatar(userAvatar)
        // Shows the day, full month name and year in the device's default locale, taken at the
        // moment of binding.
        currentDate?.text = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())
        listTags?.layoutManager =  LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

        userAvatar?.setOnClickListener { listener?.navigateToProfile() }

        listTags?.adapter = TagsAdapter(object : OnTagClickListener{
            override fun click(tag: Tag) {
                // A true result from selectOneTag filters by the tapped tag, and false passes null
                // so that no tag filter applies.
                val tagsAdapter = listTags?.adapter as TagsAdapter
                if(tagsAdapter.selectOneTag(tag)){
                    listener?.filterByTag(tag)
                }else{
                    listener?.filterByTag(null)
                }
            }

        })

        // The tags are loaded only after the adapter is attached, into the adapter set just above.
        val tagsAdapter = listTags?.adapter as TagsAdapter
        tagsAdapter.updateTags(tags)

        dailyMeal?.setOnClickListener { listener?.navigateToDaily() }
        calories?.setOnClickListener { listener?.navigateToCalories()}
    }
}
