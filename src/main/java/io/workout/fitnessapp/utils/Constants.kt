/*
 * Holds string keys and labels, two permission request codes, an offer description in JSON, and an
 * extension that swaps a fragment into a container.
 */
package io.workout.fitnessapp.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

val TYPE_GENDER_MALE = "male"
val TYPE_GENDER_FEMALE = "female"

val TYPE_TARGET_SAVE_MUSCLE = "target_save_muscle"
val TYPE_TARGET_LOSS_WEIGHT = "target_loss_weight"
val TYPE_TARGET_FORM = "target_form"
val TYPE_TARGET_INCREASE_MUSCLE = "target_increase_muscle"

val TYPE_LIGHT_EXERCISE = "light"
val TYPE_MIDDLE_EXERCISE = "middle"
val TYPE_INTENSE_EXERCISE = "intense"
val TYPE_HARD_EXERCISE = "hard"

val TYPE_GROUP_MUSCLE_PRESS = "m_press"
val TYPE_GROUP_MUSCLE_HANDS = "m_hands"
val TYPE_GROUP_MUSCLE_BREAST = "m_breast"
val TYPE_GROUP_MUSCLE_LEGS = "m_legs"

val TYPE_MIN_EXERCISES = "min"

val WORKOUT_LABEL_DAILY_WORKOUT = "dashboard_daily_workout"
val WORKOUT_LABEL_DASHBOARD = "dashboard_workouts"

val FOOD_FROM_RECOMMENDED = "food_dashboard"
val FOOD_FROM_DIET = "food_diet"
val FOOD_FROM_ALL_RECIPES = "food_all"

val WORKOUT_PLAYER_DATA = "workout_player_data"
val WORKOUT_FRAGMENT_DATA = "workout_frag_data"

val DEFAULT_FIREBASE_SUBSCRIBE_SCREEN = "default/default"

/**
 * The API host; the system property "fitness.api.url" points runs and tests at a stand-in server.
 */
val BASE_URL: String get() = System.getProperty("fitness.api.url") ?: "http://service.example"

val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 121
val GOOGLE_FIT_PERMISSIONS_ACTIVITY_RECOGNITION = 101

val FRAGMENT_ARGUMENT = "frag_arg"

val FRAGMENT_PRICES_LIST = "PRICES_LIST"

/**
 * JSON text with a "prices" array of three product ids and a "screens" count of 4.
 */
val LOCAL_INAPP_OFFER = """{
   "prices":[
      "fit.monthly.subscription.less",
      "fit.monthly.subscription.more.trial",
      "fit.yearly.subscription.trial"
   ],
   "screens":4
}"""

fun AppCompatActivity.replaceFragment(fragment: Fragment, containerId: Int) {
    // commitNow runs the replacement synchronously, so the new fragment is attached when this
    // returns. No back-stack entry is added, so Back does not bring back the replaced fragment.
    supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow();
}
