/*
 * Holds one read-only LiveData string, exposed from a private mutable field that starts with a
 * fixed value.
 */
package io.workout.fitnessapp.dashboard.ui.food

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FoodViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
