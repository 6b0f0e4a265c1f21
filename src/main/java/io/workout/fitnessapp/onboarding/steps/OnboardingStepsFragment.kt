/*
 * Runs a multi-step onboarding flow in a ViewPager2 whose pages come from OnboardingPagerAdapter,
 * with swiping turned off so only buttons move between steps. onViewCreated wires the pager and
 * its adapter, and keeps a progress label in step with the current page. Both the system back
 * press and the on-screen back arrow move one page back, or return to LoginFragment from the first
 * page. When a page is selected or scrolled, the fragment looks up the visible step and, if it is
 * a BaseStepFragment, installs its Next listener: move forward one page, or open PrepareFragment
 * at position 7.
 */
package io.workout.fitnessapp.onboarding.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.onboarding.OnboardingPagerAdapter
import io.workout.fitnessapp.onboarding.login.LoginFragment

/**
 * Passes itself to the pager adapter as its CallbackPrepareFragment.
 */
class OnboardingStepsFragment : Fragment(), CallbackPrepareFragment {

    /**
     * Created in onCreateView and read in onViewCreated and the pager callbacks, so nothing may
     * touch it before the view is inflated.
     */
    lateinit var pagerAdapter: OnboardingPagerAdapter
    /**
     * Holds the last position reported by onPageSelected.
     */
    var curPage = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val activity = requireActivity()
        // The tag lookups below search the activity's supportFragmentManager, so they find a step
        // only if this adapter registers its pages there.
        pagerAdapter = OnboardingPagerAdapter(activity, this)
        return inflater.inflate(R.layout.fragment_onboarding_steps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ViewPager2>(R.id.pager).adapter = pagerAdapter
        // With swiping off, the page changes only through the currentItem assignments in this
        // method.
        view.findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = false
        val progressTv = view.findViewById<TextView>(R.id.tv_intro_progress)

        // Shows the step number counted from one, and the total; with the pager on index 2 of five
        // pages, the format arguments are 3 and 5.
        progressTv.text = getString(
            R.string.onboarding_steps_text_progress,
            requireView().findViewById<ViewPager2>(R.id.pager).currentItem + 1,
            pagerAdapter.itemCount
        )
        // Handle the back button event
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the first page, back leaves onboarding for LoginFragment; on any later page
                // it moves the pager back one page.
                if (requireView().findViewById<ViewPager2>(R.id.pager) != null && requireView().findViewById<ViewPager2>(R.id.pager).currentItem == 0) {
                    (activity as MainActivity).replaceFragment(LoginFragment())
                } else {
                    if (requireView().findViewById<ViewPager2>(R.id.pager) != null)
                        requireView().findViewById<ViewPager2>(R.id.pager).currentItem = requireView().findViewById<ViewPager2>(R.id.pager).currentItem - 1
                }
            }
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so
        // callbacks do not pile up across view recreations.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        // nếu có chuyển sang màn intro từ các màn khác cần set hiển thị đúng page hiện tại
        if(arguments?.getInt("page", -1) != null){
            // Runs before the page-change callback below is registered, and only when arguments
            // exist.
            view.findViewById<ViewPager2>(R.id.pager).currentItem = arguments?.getInt("page", -1)!!
        }

        // Applies the same first-page-or-previous-page rule as the back callback to the on-screen
        // back arrow.
        view.findViewById<ImageView>(R.id.btn_backstep).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View){
                if (requireView().findViewById<ViewPager2>(R.id.pager) != null && requireView().findViewById<ViewPager2>(R.id.pager).currentItem == 0) {
                    (activity as MainActivity).replaceFragment(LoginFragment())
                } else {
                    if (requireView().findViewById<ViewPager2>(R.id.pager) != null) {
                        requireView().findViewById<ViewPager2>(R.id.pager).currentItem = requireView().findViewById<ViewPager2>(R.id.pager).currentItem - 1
                    }
                }
            }
        })

        requireView().findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Rebuilds the progress label on every scroll-state change, so moves made through
                // currentItem also update it.
                progressTv.text = getString(
                    R.string.onboarding_steps_text_progress,
                    requireView().findViewById<ViewPager2>(R.id.pager).currentItem + 1,
                    pagerAdapter.itemCount
                )
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Stays null when the fragment has no activity or no step is registered under the
                // tag, and then no listener is installed.
                var currentFragment : Fragment? =null
                val activity = this@OnboardingStepsFragment.activity
                if (activity != null) {
                    val fragmentManager = activity.supportFragmentManager
                    // Finds the shown step by the tag "f" followed by the pager's current index,
                    // for example "f3" on index 3.
                    currentFragment = fragmentManager.findFragmentByTag(
                        "f" + (requireView().findViewById<ViewPager2>(R.id.pager).currentItem)
                    )
                }
                if (currentFragment is BaseStepFragment) {
                    val baseStepFragment = currentFragment
                    // This branch tests the callback's position argument, while the step itself
                    // was found through currentItem.
                    if (position == 7) {
                        baseStepFragment.setNextButtonListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View) {
                                (this@OnboardingStepsFragment.activity as MainActivity).replaceFragment(PrepareFragment())
                            }
                        })
                    } else {
                        baseStepFragment.setNextButtonListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View) {
                                // Moves forward one page; the page count comes from the adapter.
                                if (requireView().findViewById<ViewPager2>(R.id.pager).currentItem < pagerAdapter.itemCount) {
                                    requireView().findViewById<ViewPager2>(R.id.pager).currentItem = requireView().findViewById<ViewPager2>(R.id.pager).currentItem + 1
                                }
                            }
                        })
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Stores the newly selected index before the listener is wired.
                curPage = position
                // current fragment is base, we can perform on listener event by next button
                var currentFragment : Fragment? =null
                val activity = this@OnboardingStepsFragment.activity
                if (activity != null) {
                    val fragmentManager = activity.supportFragmentManager
                    currentFragment = fragmentManager.findFragmentByTag(
                        "f" + (requireView().findViewById<ViewPager2>(R.id.pager).currentItem)
                    )
                }

                // Wires the Next button again on selection, so a newly shown step also gets its
                // listener here, not only while scrolling.
                if (currentFragment is BaseStepFragment) {
                    val baseStepFragment = currentFragment as BaseStepFragment
                    // Position 7 ends onboarding by replacing this screen with PrepareFragment;
                    // every other index moves forward one page.
                    if (requireView().findViewById<ViewPager2>(R.id.pager).currentItem == 7) {
                        baseStepFragment.setNextButtonListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View) {
                                (this@OnboardingStepsFragment.activity as MainActivity).replaceFragment(PrepareFragment())
                            }
                        })
                    } else {
                        baseStepFragment.setNextButtonListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View) {
                                if (requireView().findViewById<ViewPager2>(R.id.pager).currentItem < pagerAdapter.itemCount) {
                                    requireView().findViewById<ViewPager2>(R.id.pager).currentItem = requireView().findViewById<ViewPager2>(R.id.pager).currentItem + 1
                                }
                            }
                        })
                    }
                }
            }
        })
    }

}
