/*
 * Inflates a screen whose ViewPager2 is filled by ResultPageAdapter and paired with a
 * CircleIndicator3 that follows its pages, plus policy and terms links and a close button that
 * calls closeSubscription. All wiring happens in onViewCreated, once the layout from onCreateView
 * exists, and nothing here calls successClose.
 */
package io.workout.fitnessapp.onboarding.subscriptions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.subscriptions.adapters.ResultPageAdapter
import me.relex.circleindicator.CircleIndicator3

/**
 * Result carousel screen. It sells nothing, but closes like the paywall screens.
 */
class TenthSubscribeFragment : BaseSubscriptionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_subscribe_tenth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewPager2 hosts a RecyclerView as its first child. Turning off that child's over-scroll
        // removes the edge effect when the user swipes past the first or last page. The cast
        // relies on that internal child layout.
        requireView().findViewById<ViewPager2>(R.id.swipe_background).apply {
            adapter = ResultPageAdapter()
            (getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }

        // The indicator is attached only after the adapter is set, so it finds an adapter from
        // which to draw one dot per page.
        requireView().findViewById<CircleIndicator3>(R.id.indicator)
            .setViewPager(requireView().findViewById(R.id.swipe_background))

        // Opens the privacy policy page in whatever app handles ACTION_VIEW for the URI, the same
        // way as the paywall screens do.
        requireView().findViewById<TextView>(R.id.textView115)
            .setOnClickListener{
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/privacy_policy.html")
                startActivity(intent)
            }

        requireView().findViewById<TextView>(R.id.textView126)
            .setOnClickListener{
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://company.example/terms_and_conditions_of_use.html")
                startActivity(intent)
            }

        // Closing goes through closeSubscription, just as on the paywall screens.
        requireView().findViewById<ImageView>(R.id.iv_sub_one_close)
            .setOnClickListener{
                closeSubscription()
            }
    }
}
