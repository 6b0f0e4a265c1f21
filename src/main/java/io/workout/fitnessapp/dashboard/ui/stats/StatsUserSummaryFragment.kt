/*
 * Fills the stats summary screen from the locally stored user profile: today's date, avatar,
 * activity level, height, current and target weight, and goal. onCreateView only inflates the
 * layout. onViewCreated then reads each value from a new UserDataSource and writes it into the
 * views, mapping stored type constants to string resources. Two buttons act as tabs, and both the
 * progress button and the header navigate through the host DashboardActivity.
 */
package io.workout.fitnessapp.dashboard.ui.stats

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIN_EXERCISES
import io.workout.fitnessapp.utils.TYPE_TARGET_FORM
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.TYPE_TARGET_SAVE_MUSCLE
import io.workout.fitnessapp.utils.toInch
import io.workout.fitnessapp.utils.toLbs
import kotlinx.android.synthetic.main.fragment_stats_user_summary.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StatsUserSummaryFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_stats_user_summary, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val today = Date()
        // The pattern gives the unpadded day, the full month name and a four-digit year, and the
        // device's default locale decides the language of the month name.
        val format = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())

        view.tv_stats_date.text = format.format(today)

        // The host must be a DashboardActivity, or the cast throws ClassCastException when the
        // button is tapped; the same holds for the header listener below.
        view.btn_stats_progress.setOnClickListener {
            (activity as DashboardActivity).navigateTo(
                R.id.navigation_stats
            )
        }

        // The dimmed, regular-weight progress button reads as the inactive tab, while the
        // full-opacity, semibold data button marks this screen as the current one.
        view.btn_stats_progress.alpha = 0.5f
        view.btn_stats_progress.typeface = ResourcesCompat.getFont(requireContext(), R.font.montserrat_regular)
        view.btn_stats_data.alpha = 1f
        view.btn_stats_data.typeface = ResourcesCompat.getFont(requireContext(), R.font.montserrat_semibold)

        view.stat_header_root.setOnClickListener {
            (activity as DashboardActivity).navigateTo(
                R.id.navigation_profile
            )
        }


        val options = BitmapFactory.Options()
        // ARGB_8888 asks the decoder for full colour with an alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val bitmap = BitmapFactory.decodeFile(UserDataSource().photo, options)
        // decodeFile gives null when the stored photo path can't be read or decoded, so the
        // placeholder avatar is shown in that case.
        if (bitmap != null) {
            // The safe call skips the update if the avatar view lookup returns null.
            view.iv_dashboard_avatar?.setImageBitmap(bitmap)
        } else {
            view.iv_dashboard_avatar?.setImageResource(R.drawable.ic_profile_avatar)
        }

        val user_activity = UserDataSource().activity
        // If the stored activity matches none of these constants, the level text stays as the
        // layout set it.
        when (user_activity) {
            TYPE_MIN_EXERCISES -> {
                // getText keeps any styling spans in the resource, while the other branches use
                // getString and get plain strings.
                view.tv_stats_user_level.text = getText(R.string.onboarding_steps_text_min_exercises)
            }
            TYPE_LIGHT_EXERCISE -> {
                view.tv_stats_user_level.text = getString(R.string.onboarding_steps_text_light_exercises)
            }
            TYPE_MIDDLE_EXERCISE -> {
                view.tv_stats_user_level.text = getString(R.string.onboarding_steps_text_mid_exercises)
            }
            TYPE_INTENSE_EXERCISE -> {
                view.tv_stats_user_level.text = getString(R.string.onboarding_steps_text_intense_exercises)
            }
            TYPE_HARD_EXERCISE -> {
                view.tv_stats_user_level.text = getString(R.string.onboarding_steps_text_hard_exercises)
            }
        }

        val metric = UserDataSource().userMetric
        // In US units, height goes through toInch and both weights through toLbs before
        // formatting. In metric, the stored values are passed unchanged. Any other unit value
        // leaves all four texts untouched.
        when(metric) {
            UserDataSource.UNIT_US -> {
                view.tv_stats_current_unit.text = getString(R.string.stats_us_unit)
                view.tv_stats_user_height.text = getString(R.string.onboarding_steps_caption_height_metric_us,
                    UserDataSource().height.toInch
                )
                view.tv_stats_user_real_weight.text = getString(R.string.onboarding_steps_caption_weight_metric_us,
                    UserDataSource().weight.toLbs
                )
                view.tv_stats_user_target_weight.text = getString(R.string.onboarding_steps_caption_weight_metric_us,
                UserDataSource().target_weight.toLbs
                )
            }
            UserDataSource.UNIT_METRIC -> {
                view.tv_stats_current_unit.text = getString(R.string.stats_metric_unit)
                view.tv_stats_user_height.text = getString(R.string.onboarding_steps_caption_height_metric_unit,
                    UserDataSource().height
                )
                view.tv_stats_user_real_weight.text = getString(R.string.onboarding_steps_caption_weight_metric_unit,
                    UserDataSource().weight
                )
                view.tv_stats_user_target_weight.text = getString(R.string.onboarding_steps_caption_weight_metric_unit,
                    UserDataSource().target_weight
                )
            }
        }

        val target = UserDataSource().target
        // The onboarding goal labels contain line breaks, which are removed so the goal shows on
        // one line here. An unknown target leaves the text unchanged.
        when(target) {
            TYPE_TARGET_FORM -> {
                view.tv_stats_target.text = getString(R.string.onboarding_steps_text_target_form).replace("\n", "")
            }
            TYPE_TARGET_INCREASE_MUSCLE -> {
                view.tv_stats_target.text = getString(R.string.onboarding_steps_text_target_increase_muscle).replace("\n", "")
            }
            TYPE_TARGET_LOSS_WEIGHT -> {
                view.tv_stats_target.text = getString(R.string.onboarding_steps_text_target_loss_weight).replace("\n", "")
            }
            TYPE_TARGET_SAVE_MUSCLE -> {
                view.tv_stats_target.text = getString(R.string.onboarding_steps_text_target_save_muscle).replace("\n", "")
            }

        }

    }


}
