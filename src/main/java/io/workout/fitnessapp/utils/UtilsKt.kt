/*
 * Top-level helpers shared across the app: screen-unit and body-measurement conversions, parsing
 * of subscription period codes such as "P1M" into display units, network checks, dialog setup and
 * asset reading, plus lookup tables from a subscription screen id to its fragment or navigation
 * route. Most helpers are stateless. The display conversions read system metrics on every call.
 * The string lookups, event tracking, asset reading and the default context of isNetworkConnected
 * go through WorkoutApp.applicationContext(), so the app must be initialised before they run.
 */
package io.workout.fitnessapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowInsets

import androidx.fragment.app.Fragment

import com.appsflyer.AppsFlyerLib

import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.onboarding.subscriptions.DefaultSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.EighthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.EleventhSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.FifthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.NinthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.OneSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.SeventhSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.SixthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TenthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.ThirteenSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.ThreeSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwelveSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwoSubscribeFragment

import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.roundToInt

/**
 * Divides by density and truncates, so on a density of 2.0, 100.dp gives 50 and 3.dp gives 1.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Multiplies by density and truncates: 100.px on a density of 2.0 gives 200, and 1.px on 1.5 gives
 * 1.
 */
val Int.px: Int
    get() = (this *  Resources.getSystem().displayMetrics.density).toInt()

/**
 * scaledDensity includes the user's font scale, so the result grows with the system text size
 * setting as well as with screen density.
 */
val Int.sp: Int
    get() = ((this *  Resources.getSystem().displayMetrics.scaledDensity).toInt())

val Float.px: Int
    get() = (this *  Resources.getSystem().displayMetrics.density).toInt()

/**
 * Rounds to the nearest whole unit: 70.toCm is 177.8, giving 178, and 178.toInch is about 70.08,
 * giving 70.
 */
val Int.toCm: Int
    get() = (this * 2.54).roundToInt()

val Int.toInch: Int
    get() = (this / 2.54).roundToInt()

/**
 * 150.toKg is 68.04, giving 68, and 68.toLbs is about 149.9, giving 150, so a round trip can shift
 * by one.
 */
val Int.toKg: Int
    get() = (this * 0.4536).roundToInt()

val Int.toLbs: Int
    get() = (this * 2.2046).roundToInt()

/**
 * Maps a period letter to the smaller unit that convertSubscribePeriod counts it in: 'm' to week,
 * 'w' to day, 'y' to month. Any other letter, including uppercase, yields "".
 */
fun parsePeriodTime(period: Char): String {
    return when (period) {
        'm' -> "week"
        'w' -> "day"
        'y' -> "month"
        else -> ""
    }
}

var View.disable: Boolean
    get() = (alpha < 1)
    set(value) {
        isEnabled = !value
        alpha = if (value) 0.3f else 1f
    }

/**
 * From Android R on, the width is the window bounds minus the left and right system bar insets.
 * Older versions return the default display's full pixel width.
 */
fun getScreenWidth(activity: Activity): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = activity.windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets
            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        (windowMetrics.bounds.width() - insets.left - insets.right)
    } else {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.widthPixels
    }

/**
 * On M and later, true only when the active network has a Wi-Fi, cellular or VPN transport, so
 * ethernet reads as unavailable. A missing service or no active network returns false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(
            connectivityManager.activeNetwork
        ) ?: return false
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
            else -> false
        }
    } else {
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo ?: return false
        return when (activeNetworkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> true
            ConnectivityManager.TYPE_MOBILE -> true
            ConnectivityManager.TYPE_VPN -> true
            else -> false
        }
    }
}

/**
 * Type codes: -1 pause, 1 start, 2 exercise, 3 end. Any other code, including 0, falls back to the
 * exercise label.
 */
fun getWorkoutUnitName(type: Int): String {
    return when (type) {
        -1 -> WorkoutApp.applicationContext().getString(R.string.workout_train_pause_unit)
        1 -> WorkoutApp.applicationContext().getString(R.string.workout_train_start_unit)
        2 -> WorkoutApp.applicationContext().getString(R.string.workout_train_exercise_unit)
        3 -> WorkoutApp.applicationContext().getString(R.string.workout_train_end_unit)
        else -> WorkoutApp.applicationContext().getString(R.string.workout_train_exercise_unit)
    }
}

fun globalEventTracker(eventName: String, values: Map<String, Any>? = null) {
    AppsFlyerLib.getInstance().trackEvent(WorkoutApp.applicationContext(), eventName, values)
}

/**
 * Expects exactly three characters, such as "P1W", and reads the unit from the third. "P12M" or
 * any other length returns "".
 */
fun parsePeriod(period: String?): String {
    if (period != null) {
        if (period.length == 3) {
            return when (period.lowercase()[2]) {
                'd' -> "days"
                'w' -> "week"
                'm' -> "month"
                'y' -> "year"
                else -> ""
            }
        }
    }
    return ""
}

/**
 * Keeps the digit character as written: "P3D" gives "3 days" and "P1W" gives "1 week". Only
 * single-digit counts fit the three-character rule.
 */
fun parseTrialPeriod(period: String?): String {
    if (period != null) {
        if (period.length == 3) {
            val num = period[1]
            return when (period.lowercase()[2]) {
                'd' -> "$num days"
                'w' -> "$num week"
                'm' -> "$num month"
                'y' -> "$num year"
                else -> ""
            }
        }
    }
    return ""
}

/**
 * For the one-unit codes it returns the same count that convertSubscribePeriod gives. Otherwise it
 * returns the digit at index 1, for example "P3M" gives 3. A non-digit there yields -1, and a
 * string shorter than two characters throws.
 */
fun parseDateMicrosNumeric(period: String): Int {
    return when (period.lowercase()) {
        "p1w" -> 7
        "p1m" -> 4
        "p1y" -> 12
        else -> {
            Character.getNumericValue(period[1])
        }
    }
}

/**
 * The start of the date's day (00:00 local time) in millis: the water table keeps it as the date,
 * and queries match it as a string.
 */
fun startOfDay(date: Date): Long = SimpleDateFormat("dd-MM-yyyy").run { parse(format(date))!!.time }

/**
 * Uses the default locale and time zone, so the same millis can format differently across devices.
 */
fun longToDate(src: Long, pattern: String): String {
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(Date(src))
}
//Show dialog
fun initDialog(layId: Int, inflater: LayoutInflater, context: Context, dialogView: (dialog: AlertDialog, view: View) -> Unit) {
    // The callback runs after the window is set up but before show, so callers can bind views and
    // listeners on the inflated layout first. Inflating with a null parent drops the root
    // element's layout params. The title feature has to be requested before the dialog shows its
    // content.
    val builder = AlertDialog.Builder(context)
    val customView = inflater.inflate(layId, null)
    builder.setView(customView)
    val dialog = builder.create()
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialogView(dialog, customView)
    dialog.show()
}

fun extractAttributionKey(attributedString: String?): String {
    if (attributedString.isNullOrBlank()) {
        return ""
    }
    // The lookbehind and lookahead keep the parentheses out of the match, and the lazy quantifier
    // stops at the first closing one: "a (k1) b (k2)" gives "k1".
    val pattern = Pattern.compile("(?<=\\().*?(?=\\))")
    val matcher: Matcher = pattern.matcher(attributedString)
    if (matcher.find()) {
        if (matcher.group(0).isNullOrBlank()) {
            return ""
        }
        return matcher.group(0)
    }
    return ""
}

/**
 * Unlike isNetworkAvailable, this checks no transport type and also counts a network that is still
 * connecting as connected.
 */
fun isNetworkConnected(context: Context = WorkoutApp.applicationContext()): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = Objects.requireNonNull(cm).activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting
}

/**
 * Needs at least three characters. Index 1 is the count digit and index 2 is the unit letter.
 */
fun convertSubscribePeriod(time: String): SubscribeDate {
    val period = when(time.lowercase()[2]) {
        'w' -> "week"
        'm' -> "month"
        'y' -> "year"
        else -> ""
    }
    // Only a count of 1 is converted into a smaller unit: "P1W" gives 7 days, "P1M" gives 4 weeks
    // and "P1Y" gives 12 months. Anything else, such as "P3M", keeps a count of 1 with its own
    // unit, "month".
    var days = when (time.lowercase()[1]) {
        '1' -> when (time.lowercase()[2]) {
            'w' -> 7
            'm' -> 4
            'y' -> 12
            else -> 1
        }
        else -> 1
    }
    var periodUnit = period
    if (days == 4) {
        periodUnit = "week"
    }
    if (days == 7) {
        periodUnit = "day"
    }
    if (days == 12) {
        periodUnit = "month"
    }
    return SubscribeDate(days, periodUnit)
}

/**
 * Ids 1 to 13 each have their own screen, except id 4, which uses the default one. Any unknown id
 * also falls back to the default screen.
 */
fun getSubscriptionFragment(screenId: Int): Fragment {
    return when (screenId) {
        1 -> OneSubscribeFragment()
        2 -> TwoSubscribeFragment()
        3 -> ThreeSubscribeFragment()
        4 -> DefaultSubscribeFragment()
        5 -> FifthSubscribeFragment()
        6 -> SixthSubscribeFragment()
        7 -> SeventhSubscribeFragment()
        8 -> EighthSubscribeFragment()
        9 -> NinthSubscribeFragment()
        10 -> TenthSubscribeFragment()
        11 -> EleventhSubscribeFragment()
        12 -> TwelveSubscribeFragment()
        13 -> ThirteenSubscribeFragment()
        else -> DefaultSubscribeFragment()
    }
}

fun getAssetJsonData(fileName: String): String? {
    var json: String?
    try {
        // The stream is read in a single call sized by available() and decoded as UTF-8. Any
        // exception, such as a missing asset, makes the function return null.
        val `is`: InputStream = WorkoutApp.applicationContext().assets.open(fileName)
        val size = `is`.available()
        val buffer = ByteArray(size)
        `is`.read(buffer)
        `is`.close()
        json = String(buffer, Charsets.UTF_8)
    } catch (ex: Exception) {
        return null
    }
    return json
}

/**
 * Ids 1 to 12 match their own routes, with 4 going to the default route. Any other id, including
 * 13 or an unknown value, resolves to subscribe_screen_thirteen.
 */
fun getNavigationRouteId(screenId: Int): Int {
    return when (screenId) {
        1 -> R.id.subscribe_screen_one
        2 -> R.id.subscribe_screen_two
        3 -> R.id.subscribe_screen_three
        4 -> R.id.subscribe_screen_default
        5 -> R.id.subscribe_screen_five
        6 -> R.id.subscribe_screen_six
        7 -> R.id.subscribe_screen_seven
        8 -> R.id.subscribe_screen_eight
        9 -> R.id.subscribe_screen_nine
        10 -> R.id.subscribe_screen_ten
        11 -> R.id.subscribe_screen_eleven
        12 -> R.id.subscribe_screen_twelve
        else -> R.id.subscribe_screen_thirteen
    }
}
