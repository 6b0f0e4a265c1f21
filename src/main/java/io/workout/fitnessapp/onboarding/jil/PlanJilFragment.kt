/*
 * Shows the onboarding plan step: a horizontal pager of goal cards from PlanAdapter, styled so the
 * neighbouring cards peek in at the sides and shrink, then sends the user onward. All setup
 * happens in onViewCreated, which attaches the adapter, a page transformer and a margin decoration
 * to the same viewPager. The transformer and the decoration both depend on the current-item margin
 * dimension. The back button returns to InfoJilFragment, and the next button picks one of the
 * subscription fragments from the offer's screens value. Navigation goes through
 * MainActivity.replaceFragment, so the fragment must be hosted by MainActivity.
 */
package io.workout.fitnessapp.onboarding.jil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.jil.plan.HorizontalMarginItemDecoration
import io.workout.fitnessapp.onboarding.jil.plan.PlanAdapter
import io.workout.fitnessapp.onboarding.subscriptions.DefaultSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.EighthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.FifthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.NinthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.OneSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.SeventhSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.SixthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.ThreeSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwoSubscribeFragment
import io.workout.fitnessapp.utils.globalEventTracker
import kotlinx.android.synthetic.main.fragment_jil_onboarding_plan.view.*
import kotlin.math.abs

class PlanJilFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jil_onboarding_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent each time the view is created, so coming back to this screen logs it again.
        globalEventTracker("jil_onboarding_screen_plan", null)
        requireView().viewPager.adapter = PlanAdapter()
        // Keeps one page on each side laid out, so the neighbouring cards exist and can be drawn
        // at the edges.
        requireView().viewPager.offscreenPageLimit = 1

        //We combine the amount of pixels used for padding and the remaining visible portion of a next item.
        val nextItemVisibleOffsetPx =
            resources.getDimension(R.dimen.viewpager_next_item_visible) + resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)

        // Position is 0 for the centred page and about 1 or -1 for its neighbours. The page at 1
        // is shifted left by the full offset and its height is scaled to 0.75, while a page
        // halfway at 0.5 is scaled to 0.875.
        val pageTransformer = ViewPager2.PageTransformer { page: View, position: Float ->
            page.translationX = -nextItemVisibleOffsetPx * position

            page.scaleY = (1 - abs(position) * 0.25f)
        }
        requireView().viewPager.setPageTransformer(pageTransformer)

        // This margin is also part of nextItemVisibleOffsetPx, so both values come from one
        // dimension resource.
        val itemDecoration = HorizontalMarginItemDecoration(
            requireContext(), R.dimen.viewpager_current_item_horizontal_margin
        )
        requireView().viewPager.addItemDecoration(itemDecoration)


        // Disable the overscroll effect of the pager's inner RecyclerView.
        (requireView().viewPager.getChildAt(0) as? RecyclerView)?.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        requireView().iv_back.setOnClickListener {
            (activity as MainActivity).replaceFragment(InfoJilFragment())
        }

        requireView().btn_level_next_step.setOnClickListener {
            // The screens value is read on each tap, and both 4 and any value outside 1 to 9 open
            // DefaultSubscribeFragment.
            when (UserDataSource().userLocalOffer.screens) {
                1 -> (activity as MainActivity).replaceFragment(OneSubscribeFragment())
                2 -> (activity as MainActivity).replaceFragment(TwoSubscribeFragment())
                3 -> (activity as MainActivity).replaceFragment(ThreeSubscribeFragment())
                4 -> (activity as MainActivity).replaceFragment(DefaultSubscribeFragment())
                5 -> (activity as MainActivity).replaceFragment(FifthSubscribeFragment())
                6 -> (activity as MainActivity).replaceFragment(SixthSubscribeFragment())
                7 -> (activity as MainActivity).replaceFragment(SeventhSubscribeFragment())
                8 -> (activity as MainActivity).replaceFragment(EighthSubscribeFragment())
                9 -> (activity as MainActivity).replaceFragment(NinthSubscribeFragment())
                else -> (activity as MainActivity).replaceFragment(DefaultSubscribeFragment())
            }
        }
    }
}
