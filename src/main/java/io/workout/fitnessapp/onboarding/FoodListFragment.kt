/*
 * Screen that shows a fixed list of food names. onCreateView inflates the layout, then
 * onViewCreated hands the hard-coded list to FoodListAdapter and attaches it to the RecyclerView.
 */
package io.workout.fitnessapp.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.workout.fitnessapp.R

class FoodListFragment:Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pick_user_food, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is fixed in code, so every visit shows the same items in this order.
        val listExample = listOf(
            "Лук",
            "Картофель",
            "Мясо",
            "Брокколи",
            "Мёд",
            "Яйцо",
            "Грибы",
            "Соль",
            "Моллюски",
            "Печень",
            "Молоко",
            "Мучное",
            "Творог",
            "Цитрусы",
            "Курица",
            "Томаты",
            "Свекла",
            "Чеснок"
        )
        val listAdapter = FoodListAdapter(listExample)
        // A RecyclerView with no layout manager lays out no rows, so one is set before the
        // adapter; both lines look up the same view by id.
        view.findViewById<RecyclerView>(R.id.food_list).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.food_list).adapter = listAdapter
    }
}
