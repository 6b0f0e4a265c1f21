/*
 * Keeps the user's onboarding profile, unit choice, training state and subscription data in one
 * SharedPreferences file, with each property reading and writing its own key. Plain values go
 * through the typed getters and putters with fixed defaults. Lists, maps and objects are turned
 * into JSON with Gson on write and parsed again on every read, so each get returns a new object,
 * and changes to it are kept only when the property is assigned again. Writes use apply(), which
 * updates the in-memory values at once and writes to disk in the background.
 */
package io.workout.fitnessapp.onboarding.data.local

import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.onboarding.data.model.LocalSubscriptionData
import io.workout.fitnessapp.onboarding.data.model.UserTrainProgress
import io.workout.fitnessapp.utils.LOCAL_INAPP_OFFER
import java.text.SimpleDateFormat
import java.util.Date

class UserDataSource {

    /**
     * These two strings are the values stored under USER_UNIT; the height getter compares against
     * UNIT_US, and UNIT_METRIC is the default when no unit is stored.
     */
    companion object{
        public val UNIT_US = "us"
        val UNIT_METRIC = "metric"
    }
    /**
     * This is the name of the preferences file that every property below shares, so all keys must
     * be distinct within it.
     */
    private val ONBOARDING_PREFERENCES = "onboardPrefs"
    private val USER_FIRSTNAME = "usrname"
    private val USER_GENDER = "usrgender";
    private val USER_HEIGHT = "usrheight";
    private val USER_WEIGHT = "usrrealweight";
    private val USER_TARGET_WEIGHT = "usrtargetweight";
    private val USER_BIRTHDAY = "usrbday";
    private val USER_ACTIVITY = "usractivity";
    private val USER_TARGET = "usrtarget";
    private val USER_MUSCLE_GROUP = "user_muscle_group";
    private val USER_MUSCLE_GROUP_LIST = "user_muscle_group_listed";
    private val USER_PHOTO = "usr_photo";
    private val DASH_POS  = "dsh_position";
    private val USER_TRAIN = "user_train"
    private val USER_UNIT = "user_unit"
    private val USER_PROGRAM = "usr_pgrm"
    private val USER_ATRIBUTION = "usr_atrb"
    private val USER_TRAIN_PROGRESS = "usr_progress_train"
    private val USER_LOCAL_OFFER = "usr_local_offr"
    private val SUBS_LIST = "subs_list"

    /**
     * MODE_PRIVATE, so only this app can read the file.
     */
    private val sharedPrefs: SharedPreferences = WorkoutApp.applicationContext().getSharedPreferences(ONBOARDING_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * When no unit has been stored, this reads as UNIT_METRIC.
     */
    var userMetric: String?
        set(metric) {
            sharedPrefs.edit().putString(USER_UNIT, metric).apply()
        }
        get() {
            return sharedPrefs.getString(USER_UNIT, UNIT_METRIC)
        }

    var userAttribution: String?
        set(atr) {
            sharedPrefs.edit().putString(USER_ATRIBUTION, atr).apply()
        }
        get() {
            return sharedPrefs.getString(USER_ATRIBUTION, null)
        }

    /**
     * The offer is stored as Gson JSON under USER_LOCAL_OFFER.
     */
    var userLocalOffer: LocalSubscriptionData
        set(value) {
            sharedPrefs.edit().putString(USER_LOCAL_OFFER, Gson().toJson(value)).apply()
        }
        get() {
            // If no offer is stored, the LOCAL_INAPP_OFFER string is parsed in its place, so the
            // getter still builds an object from that JSON.
            var data = Gson().fromJson(sharedPrefs.getString(USER_LOCAL_OFFER,
                LOCAL_INAPP_OFFER), LocalSubscriptionData::class.java)
            return data;
        }

    /**
     * Its key is written inline rather than as a field, so the same literal must be used in both
     * accessors.
     */
    var isScreenPicked: Boolean
        set(data) {
            sharedPrefs.edit().putBoolean("sub_picked_screen", data).apply()
        }
        get() {
            return sharedPrefs.getBoolean("sub_picked_screen", false)
        }



    /**
     * The map of SkuDetails is stored as one JSON string and rebuilt in full on each read.
     */
    var subsList: MutableMap<String, SkuDetails>
        set(value) {
            sharedPrefs.edit().putString(SUBS_LIST, Gson().toJson(value)).apply()
        }
        get() {
            // A TypeToken is needed because the map's generic types are erased at runtime, and
            // Gson needs them to build SkuDetails values.
            var data : MutableMap<String, SkuDetails>?   =
                Gson().fromJson(sharedPrefs.getString(SUBS_LIST, null),
                object : TypeToken<MutableMap<String?, SkuDetails?>?>() {}.type)

            // Gson gives null when the stored string is null, which is the case when the key is
            // absent, so an empty map is returned then.
            if (data == null)
                data = mutableMapOf()

            return data;
        }


    /**
     * This uses the same JSON storage as subsList, under the "purch_list" key.
     */
    var purchaseList: MutableMap<String, SkuDetails>
        set(value) {
            sharedPrefs.edit().putString("purch_list", Gson().toJson(value)).apply()
        }
        get() {
            return Gson().fromJson(sharedPrefs.getString("purch_list", null),
                object : TypeToken<MutableMap<String?, SkuDetails?>?>() {}.type)
        }


    var dashboardPosition: Int
            set(dp) {
                    sharedPrefs.edit().putInt(DASH_POS, dp).apply()
            }
            get() {
                return sharedPrefs.getInt(DASH_POS, 0)
            }


    /**
     * Because the default is "", getString returns a String here whenever the key is absent.
     */
    var firstName: String
        set(firstName) {
            sharedPrefs.edit().putString(USER_FIRSTNAME, firstName).apply()
        }
        get() {
            return sharedPrefs.getString(USER_FIRSTNAME, "")!!
        }


    var gender: String
        set(gender) {
            sharedPrefs.edit().putString(USER_GENDER, gender).apply()
        }
        get() {
            return sharedPrefs.getString(USER_GENDER, "")!!
        }


    var height: Int
        set(height) {
            sharedPrefs.edit().putInt(USER_HEIGHT, height).apply()
        }
        get() {
            // If nothing is stored, the height reads as 160. The stored number is returned
            // unchanged, whatever unit userMetric holds.
            var height = sharedPrefs.getInt(USER_HEIGHT, 160)
            if (userMetric == UNIT_US){//value in US
            }
            return height
        }

    /**
     * If nothing is stored, the weight reads as 40, the same default as target_weight.
     */
    var weight: Int
        set(weight) {
            sharedPrefs.edit().putInt(USER_WEIGHT, weight).apply()
        }
        get() {
            return sharedPrefs.getInt(USER_WEIGHT, 40)
        }

    /**
     * If nothing is stored, the age reads as 14.
     */
    var userAge: Int
        set(age) {
            sharedPrefs.edit().putInt("userAge", age).apply()
        }
        get() {
            return sharedPrefs.getInt("userAge", 14)
        }


    var target_weight: Int
        set(target_weight) {
            sharedPrefs.edit().putInt(USER_TARGET_WEIGHT, target_weight).apply()
        }
        get() {
            return sharedPrefs.getInt(USER_TARGET_WEIGHT, 40)
        }


    /**
     * The date is stored as text in DATE_FORMATTER_PATTERN. For example, 5 March 1990 is written
     * as "05/03/1990" and parsed back to midnight of that day.
     */
    var birthday: Date?
        set(birthday) {
            sharedPrefs.edit().putString(USER_BIRTHDAY, SimpleDateFormat(DATE_FORMATTER_PATTERN).format(birthday)).apply()
        }
        get() {
            var birthday = sharedPrefs.getString(USER_BIRTHDAY, "")

            // An empty string means no birthday has been stored, so null is returned instead of
            // parsing.
            if(birthday!!.isEmpty())
                return null
            else{
                var format = SimpleDateFormat(DATE_FORMATTER_PATTERN)
                return format.parse(sharedPrefs.getString(USER_BIRTHDAY, "")!!)
            }
        }

    /**
     * This field is set when the object is constructed and is read only inside the birthday
     * accessors, so it is ready before either accessor can run even though it is declared below
     * them.
     */
    private val DATE_FORMATTER_PATTERN = "dd/MM/yyyy"

    var activity: String
        set(activity) {
            sharedPrefs.edit().putString(USER_ACTIVITY, activity).apply()
        }
        get() {
            var activity = sharedPrefs.getString(USER_ACTIVITY, "")!!
            return activity
        }

    /**
     * The value is stored under the USER_PROGRAM key and reads as 1 when absent.
     */
    var userTrain: Int
        set(train) {
            sharedPrefs.edit().putInt(USER_PROGRAM, train).apply()
        }
        get() {
            var userTrain = sharedPrefs.getInt(USER_PROGRAM, 1)
            return userTrain
        }

    var target: String
        set(value) {
            sharedPrefs.edit().putString(USER_TARGET, value).apply()
        }
        get() {
            var target = sharedPrefs.getString(USER_TARGET, "")!!
            return target
        }

    /**
     * The list is kept as a JSON array under USER_MUSCLE_GROUP_LIST. The "[]" default makes an
     * absent key read as an empty list.
     */
    var muscleGroup: java.util.ArrayList<String>
        set(value) {
            sharedPrefs.edit().putString(USER_MUSCLE_GROUP_LIST, Gson().toJson(value)).apply()
        }
        get() {
            return  Gson().fromJson(sharedPrefs.getString(USER_MUSCLE_GROUP_LIST, "[]"),
                object : TypeToken<java.util.ArrayList<String?>?>() {}.type)
        }

    var userTrainProgress: UserTrainProgress
        set(value) {
            sharedPrefs.edit().putString(USER_TRAIN_PROGRESS, Gson().toJson(value)).apply()
        }
        get() {
           // The "{}" default makes an absent key read as a progress with no fields set.
           return Gson().fromJson(sharedPrefs.getString(USER_TRAIN_PROGRESS, "{}"),
                UserTrainProgress::class.java)
        }

    /**
     * If nothing is stored, this reads as false.
     */
    var isFirstLaunch: Boolean
        set(b) {
            sharedPrefs.edit().putBoolean("first_launch", b).apply()
        }
        get() {
            return sharedPrefs.getBoolean("first_launch", false)
        }

    var photo: String
        set(value) {
            sharedPrefs.edit().putString(USER_PHOTO, value).apply()
        }
        get() {
            var photo = sharedPrefs.getString(USER_PHOTO, "")!!
            return photo
        }

    /**
     * -1 is returned when no value has been stored, which tells it apart from any stored index 0
     * or above.
     */
    var userOnboarding: Int
        set(user) {
            sharedPrefs.edit().putInt("usrOnboarding", user).apply()
        }
        get() {
            var user = sharedPrefs.getInt("usrOnboarding", -1)
            return user
        }

    /**
     * This flag is stored separately from userOnboarding, so each must be set on its own.
     */
    var isUserPassedOnboarding: Boolean
        set(passed) {
            sharedPrefs.edit().putBoolean("usrOnboardingPassed", passed).apply()
        }
        get() {
            var passed = sharedPrefs.getBoolean("usrOnboardingPassed",false)
            return passed
        }



    /**
     * An absent key reads as an empty string.
     */
    var lifetimeSubId: String
        set(value) {
            sharedPrefs.edit().putString("lifetimeSubId", value).apply()
        }
        get() {
            if(sharedPrefs.getString("lifetimeSubId", "") == null) return ""

            return sharedPrefs.getString("lifetimeSubId", "")!!
        }

    /**
     * This reads as false until skipped is set to true.
     */
    var isGoogleFitSkipped: Boolean
        set(skipped) {
            sharedPrefs.edit().putBoolean("skipGoogleFit", skipped).apply()

        }
        get() {
            return  sharedPrefs.getBoolean("skipGoogleFit", false)

        }

}
