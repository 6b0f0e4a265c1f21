/*
 * Builds the dashboard home screen from several sources. On view creation it checks Google Fit
 * read permission to choose between a sync prompt and the step target, fills in the greeting and
 * date, asks HomeViewModel to fetch the daily metrics, and observes its measurement, water,
 * articles and workouts LiveData to update the cards and lists. A separate RxJava request loads
 * articles from FitnessApi and is disposed in onDestroyView. Card and row clicks go through
 * DashboardActivity navigation, with articles and workouts passed as Gson JSON in a Bundle, while
 * onResume reloads the avatar and rebinds the workouts list.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.gson.Gson
import com.mikhaellopez.circularimageview.CircularImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.Article
import io.workout.fitnessapp.api.models.Workout
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.FRAGMENT_ARGUMENT
import io.workout.fitnessapp.utils.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE
import io.workout.fitnessapp.utils.WORKOUT_FRAGMENT_DATA
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment(), OnArticleClickListener, OnWorkoutClickListener {

    /**
     * Obtained in onCreateView, which the fragment lifecycle runs before onViewCreated reads it.
     */
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Stays null until onViewCreated subscribes, so onDestroyView uses a safe call.
     */
    private var articlesRequest: Disposable? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so it outlives
        // configuration changes and its LiveData re-delivers the latest values to new observers.
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel::class.java)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Bundle key for the vertical offset of home_scroll, written in onSaveInstanceState and read
     * in onActivityCreated.
     */
    private val SCROLL_POSTION = "SCROLL_Y"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only when there is saved state; onActivityCreated comes after onViewCreated, so the
        // ScrollView already exists.
        savedInstanceState?.getInt(SCROLL_POSTION)?.let {
            view?.findViewById<ScrollView>(R.id.home_scroll)?.scrollY = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the view has already been destroyed, no offset is saved.
        view?.findViewById<ScrollView>(R.id.home_scroll)?.let {
            outState.putInt(SCROLL_POSTION, it.scrollY)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same options are used for both the permission check and the request below, so the
        // permission asked for is the one checked.
        val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
                .build()

        val account = GoogleSignIn.getAccountForExtension(requireContext(), fitnessOptions)


        // Without permission the sync prompt shows; with it the target shows a fixed progress of 0
        // of 10000 steps rather than a value read from Google Fit.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            view.findViewById<View>(R.id.pedometer_sync).visibility = View.VISIBLE
            view.findViewById<View>(R.id.pedometer_target).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.pedometer_sync).visibility = View.GONE
            view.findViewById<View>(R.id.pedometer_target).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.pedometer_steps_count).text = getString(R.string.pedometer_steps_progress, 0, 10000)
        }

        // The workouts row scrolls horizontally; MarginDecorator is added once here, since adding
        // it again would stack the margins.
        view.findViewById<RecyclerView>(R.id.list_dashboard_workouts).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.list_dashboard_workouts).addItemDecoration(MarginDecorator())
        // The outcome is delivered to onActivityResult with GOOGLE_FIT_PERMISSIONS_REQUEST_CODE.
        view.findViewById<View>(R.id.btn_gfit_sync).setOnClickListener {
            GoogleSignIn.requestPermissions(
                    this,
                    GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                    account,
                    fitnessOptions);
        }
        view.findViewById<TextView>(R.id.dashboard_username).text =
                getString(R.string.dashboard_greeting_user, UserDataSource().firstName)

        // The pattern gives an unpadded day, the full month name in the device locale, and a
        // four-digit year.
        view.findViewById<TextView>(R.id.dashboard_current_date).text =
                SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
                        .format(Date())

        // The fetch is started before the observers attach, which loses nothing, because LiveData
        // hands each observer its latest value once the observer becomes active.
        homeViewModel.fetchEveryDayMetrics()

        // true means today's measurement is done: the card loses its click and shows the done
        // icon. false re-attaches navigation to the measure screen.
        homeViewModel.measurement.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(response: Boolean) {
                if (response) {
                    view.findViewById<CardView>(R.id.dashboard_measure_section)
                            .setOnClickListener(null)
                    view.findViewById<ImageView>(R.id.iv_measure_status)
                            .setImageResource(R.drawable.ic_dashboard_done)
                    view.findViewById<ImageView>(R.id.iv_measure_status).visibility = View.VISIBLE
                } else {
                    view.findViewById<CardView>(R.id.dashboard_measure_section)
                            .setOnClickListener { (activity as DashboardActivity).navigateTo(R.id.navigation_measure) }
                }
            }
        })

        // The daily goal is fixed at 2000. For example, 1500 fills the bar to 75% and hides the
        // icon, and any value of 2000 or more shows the done icon; ProgressBar clamps progress to
        // max.
        homeViewModel.water.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(response: Int) {
                view.findViewById<ProgressBar>(R.id.progress_water_dashboard).max = 2000
                view.findViewById<ProgressBar>(R.id.progress_water_dashboard).progress = response
                if (response >= 2000) {
                    view.findViewById<ImageView>(R.id.iv_water_status)
                        .setImageResource(R.drawable.ic_dashboard_done)
                    view.findViewById<ImageView>(R.id.iv_water_status).visibility = View.VISIBLE
                } else {
                    view.findViewById<ImageView>(R.id.iv_water_status).visibility = View.GONE
                }
                view.findViewById<TextView>(R.id.water_tv_progress).text = getString(R.string.water_text_volume_progress, response, 2000)
            }
        })

        // An empty list hides the whole articles section; otherwise a new adapter replaces the old
        // one on each emission.
        homeViewModel.articles.observe(viewLifecycleOwner, object : Observer<List<Article>> {
            override fun onChanged(response: List<Article>) {
                if (response.isNotEmpty()) {
                    view.findViewById<ConstraintLayout>(R.id.articles_root).visibility = View.VISIBLE
                    view.findViewById<RecyclerView>(R.id.articles_list).adapter = ArticlesAdapter(response, this@HomeFragment)
                } else
                    view.findViewById<ConstraintLayout>(R.id.articles_root).visibility = View.GONE
            }
        })

        // Each emission builds a new adapter; an empty list leaves an empty row instead of hiding
        // the section.
        homeViewModel.workouts.observe(viewLifecycleOwner, object : Observer<List<Workout>> {
            override fun onChanged(response: List<Workout>) {
                view.findViewById<RecyclerView>(R.id.list_dashboard_workouts).adapter = WorkoutAdapter(response, this@HomeFragment)
            }
        })

        // Each of these listeners casts the host to DashboardActivity, so any other host activity
        // would throw ClassCastException on click.
        view.findViewById<CardView>(R.id.dashboard_water_section).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_dashboard_water)
        }
        view.findViewById<CardView>(R.id.btn_dashboard_workout).setOnClickListener {
            (activity as DashboardActivity).navigateMenu(R.id.navigation_workout)
        }
        view.findViewById<ConstraintLayout>(R.id.btn_user_profile).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_profile)
        }

        view.findViewById<RecyclerView>(R.id.articles_list)
                .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.articles_list)
                .addItemDecoration(MarginDecorator())

        // This call and the articles observer both replace the articles adapter, so whichever
        // result arrives last is what the list shows. On error only a log line is written and the
        // list keeps its previous adapter. It is disposed with the view.
        articlesRequest = ApiClient.createApiClient()
                .create(FitnessApi::class.java)
                .getArticles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Inside this lambda, this is the fragment itself, unlike the object observers
                    // above, which need this@HomeFragment; it.data is the article list from the
                    // response.
                    view.findViewById<RecyclerView>(R.id.articles_list).adapter = ArticlesAdapter(it.data, this)
                }, {
                    // A null message is logged as the text null.
                    Log.e("Articles", it.message.toString())
                })

        // This default is set while the view lifecycle is not yet STARTED, so the measurement
        // observer's first callback comes later and can clear it when the measurement is done.
        view.findViewById<CardView>(R.id.dashboard_measure_section).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_measure)
        }

        // The target is visible only once permission is granted, so this click is reachable only
        // in that state.
        view.findViewById<View>(R.id.pedometer_target).setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_pedometer)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a late response from setting an adapter on the destroyed view that the
        // subscriber captured.
        articlesRequest?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up a photo changed on another screen.
        updateAvatar()
        // Only rebinds the existing items; no new workouts are fetched.
        view?.findViewById<RecyclerView>(R.id.list_dashboard_workouts)?.adapter?.notifyDataSetChanged()
    }

    fun updateAvatar() {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // decodeFile returns null when the file is missing or cannot be decoded, which falls back
        // to the default avatar drawable.
        val bitmap = BitmapFactory.decodeFile(UserDataSource().photo, options)
        if (bitmap != null) view?.findViewById<CircularImageView>(R.id.iv_dashboard_avatar)?.setImageBitmap(bitmap)
        else view?.findViewById<CircularImageView>(R.id.iv_dashboard_avatar)?.setImageResource(R.drawable.ic_profile_avatar)
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with the Fit request code changes anything; a cancelled request leaves
        // the sync prompt visible. The switch mirrors the granted branch in onViewCreated.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE -> {
                    view?.findViewById<View>(R.id.pedometer_sync)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.pedometer_target)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.pedometer_steps_count)?.text = getString(R.string.pedometer_steps_progress, 0, 10_000)
                }
            }
        }
    }

    override fun onClick(article: Article) {
        val args = Bundle()
        // The target screen receives the article as a JSON string under FRAGMENT_ARGUMENT and has
        // to parse it back with the same model.
        args.putString(FRAGMENT_ARGUMENT, Gson().toJson(article))
        (activity as DashboardActivity).navigateToWithArgs(R.id.navigation_article, args)
    }

    override fun onClick(workout: Workout) {
        val args = Bundle()
        // Workouts use a different key, WORKOUT_FRAGMENT_DATA, so the day screen reads that key
        // rather than FRAGMENT_ARGUMENT.
        args.putString(WORKOUT_FRAGMENT_DATA, Gson().toJson(workout))
        (activity as DashboardActivity).navigateToWithArgs(R.id.navigation_workout_workout_day, args)
    }
}
