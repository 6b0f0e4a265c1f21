/*
 * Hosts the main screen, binding a bottom navigation bar to a NavController with home, workout and
 * goals as top-level destinations. onCreate sets navController, which navigateTo and
 * navigateToWithArgs need, while navigateMenu switches tabs through the bar. Activity results are
 * forwarded to the fragments inside the nav host.
 */
package io.workout.fitnessapp.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource

class DashboardActivity : AppCompatActivity() {
    /**
     * This stays uninitialized until onCreate runs, so navigating before then throws.
     */
    lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dashboard)
        supportActionBar?.hide()

        // The flag is set each time this screen is created, not only the first time.
        UserDataSource().isUserPassedOnboarding = true

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // A null tint list keeps the icons' own colors rather than one shared tint.
        navView.itemIconTintList = null
        navController = findNavController(R.id.nav_host_fragment)
// Passing each menu ID as a set of Ids because each
// menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_home, R.id.navigation_workout, R.id.navigation_goals
            )
        )

        // The light status bar flag needs API 23; it darkens the status bar icons so they show on
        // white. The assignment replaces any other visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            window.statusBarColor = Color.WHITE


        }
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

    }

    fun navigateMenu(menuId: Int) {
        // Going through the bar keeps its highlight in sync, because the listener from
        // setupWithNavController does the navigation.
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = menuId
    }

    fun navigateTo(fragmentId: Int) {
        navController.navigate(fragmentId)
    }

    fun navigateToWithArgs(fragmentId: Int, args: Bundle) {
        // The args Bundle reaches the destination fragment as its arguments.
        navController.navigate(fragmentId, args)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the nav host's child fragments, since those started the requests; throws
        // if the host is missing. This is their only delivery (no super), so each arrives once.
        for (fragment in supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments)
            fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
