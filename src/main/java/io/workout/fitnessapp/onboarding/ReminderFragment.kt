/*
 * Shows a fixed list of eighteen Cyrillic food labels in the food_list RecyclerView of the
 * fragment_pick_user_food layout, passing the list to ReminderAdapter under a vertical
 * LinearLayoutManager.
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

class ReminderFragment : Fragment(){


    override fun onCreateView(
        inflater: LayoutInflater,  container: ViewGroup?,
         savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_user_food, container, false) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is rebuilt on every onViewCreated and is neither read from nor saved to any
        // store here.
        val foods =
            listOf(
                "Лук", "Картофель", "Мясо", "Брокколи", "Мёд", "Яйцо", "Грибы", "Соль",
                    "Моллюски", "Печень", "Молоко", "Мучное", "Творог", "Цитрусы", "Курица", "Томаты", "Свекла", "Чеснок")

        val adapter = ReminderAdapter(foods)
        // Both lookups use the same id and throw if the layout lacks it; the layout manager is set
        // before the adapter.
        view.findViewById<RecyclerView>(R.id.food_list).layoutManager =
            LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.food_list).adapter = adapter
    }
}
