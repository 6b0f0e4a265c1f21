/*
 * Builds the stats tab. onViewCreated fills in today's date and the summary link, then
 * loadProfilePhoto sets the avatar and header link and starts the water chart load.
 * loadDataForWeek computes the week's millisecond bounds and hands them to fetchWaterDataPeriod,
 * which queries the water DAO off the main thread. Back on the main thread, that result becomes
 * one label and one volume per day for ChartView. Nothing is cached, so each view creation repeats
 * the query.
 */
package io.workout.fitnessapp.dashboard.ui.stats

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.mikhaellopez.circularimageview.CircularImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.dashboard.model.local.EverydayCareDatabase
import io.workout.fitnessapp.dashboard.model.local.data.Water
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.longToDate
import io.workout.fitnessapp.utils.view.chart.ChartView
import io.workout.fitnessapp.utils.view.chart.models.DataEntry

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Stats tab that shows today's date, links to the summary and profile screens, and charts the
 * current week's water records.
 */
class StatsFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Formatted in the default locale, so the month name follows the device language.
        view.findViewById<TextView>(R.id.tv_stats_date).text = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date())

        view.findViewById<TextView>(R.id.btn_stats_data).setOnClickListener { (activity as DashboardActivity).navigateTo(R.id.navigation_stats_summary) }

        loadProfilePhoto()
    }

    private fun loadProfilePhoto() {
        //Navigation
        view?.findViewById<View>(R.id.stat_header_root)?.setOnClickListener { (activity as DashboardActivity).navigateTo(R.id.navigation_profile) }

        // ARGB_8888 keeps full colour and alpha. decodeFile returns null when the file is missing
        // or cannot be decoded, which selects the bundled avatar below.
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val bitmap = BitmapFactory.decodeFile(UserDataSource().photo, options)
        if (bitmap != null) view?.findViewById<CircularImageView>(R.id.iv_dashboard_avatar)?.setImageBitmap(bitmap)
        else view?.findViewById<CircularImageView>(R.id.iv_dashboard_avatar)?.setImageResource(R.drawable.ic_profile_avatar)

        // Seven periods stepped by day of week give one chart point per day of the week found by
        // loadDataForWeek.
        loadDataForWeek { timeFrom, timeTo -> fetchWaterDataPeriod(timeFrom, timeTo, 7, Calendar.DAY_OF_WEEK) }

    }

    /**
     * The bounds run from the start of Sunday to the end of Saturday of the Sunday-first week
     * (Locale.US) that holds today, whatever the default locale's first day of the week.
     */
    private fun loadDataForWeek(resultCallback: (timeFrom:Long, timeTo:Long) -> Unit) {
        val cal = Calendar.getInstance(Locale.US)
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val weekStart = cal.time.time
        // On a Wednesday afternoon, for example, the calendar lands on that week's Sunday
        // 00:00:00.000. Adding 7 days reaches the next Sunday's midnight, and subtracting 1 ms
        // makes weekEnd Saturday 23:59:59.999, keeping the next Sunday out of the range.
        cal.add(Calendar.DATE, 7)
        val weekEnd = cal.time.time - 1

        resultCallback(weekStart,weekEnd)
    }

    private fun fetchWaterDataPeriod(timeFrom: Long, timeTo: Long, quantityPeriods: Int, units: Int) {
        // The query runs on the IO scheduler and the callback on the main thread, where view
        // access must happen. The database is obtained with the application context.
        EverydayCareDatabase.getInstance(WorkoutApp.applicationContext()).waterDao().getWaterPeriodByDate(timeFrom, timeTo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ waterList ->
                    val dates = ArrayList<String>()
                    val values = ArrayList<Int?>()

                    // This calendar keeps the current time of day after its day is set. That does
                    // no harm, because days are matched below by their yyyy-MM-dd strings, not by
                    // timestamps.
                    val cal = Calendar.getInstance(Locale.US)
                    // With units = DAY_OF_WEEK, 1 is Calendar.SUNDAY, so the 7 passes walk Sunday
                    // through Saturday of the same week as the query bounds.
                    cal[units] = 1
                    for (i in 1..quantityPeriods) {
                        dates.add(longToDate(cal.time.time, "EEE"))
                        var dayWater: Water? = null

                        // Each day scans the whole list, and the first record on a matching day
                        // wins, so a second record on the same day is ignored.
                        for (water in waterList)
                            if (longToDate(water.date, "yyyy-MM-dd") == longToDate(cal.time.time, "yyyy-MM-dd")) {
                                dayWater = water
                                break
                            }

                        val qty: Int? = dayWater?.volume
                        Log.e("Date is ", longToDate(cal.time.time, "yyyy-MM-dd"))
                        // Days with no record chart as 0, which keeps seven values aligned with
                        // the seven labels.
                        if (qty == null)
                            values.add(0)
                        else
                            values.add(qty)

                        cal.add(Calendar.DATE, 1)
                    }
                    // Pairs each label with its volume by index. If the view was destroyed before
                    // the result arrived, view is null and the chart update is skipped.
                    view?.findViewById<ChartView>(R.id.chart_stats_water)?.setChartData(dates.zip(values) { day, qty -> DataEntry(qty ?: 0, day) })
                }, {
                    // On a query error the chart is not touched.
                    it.localizedMessage
                })
    }
}
