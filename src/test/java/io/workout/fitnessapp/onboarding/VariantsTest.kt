/*
 * Drives the onboarding debug-panel entries through Robolectric. Each test launches MainActivity,
 * waits out the splash, taps one panel button, then acts as a user would on the screen that opens.
 * The helpers share the controller and activity fields set by openFromPanel, so screen, tap, type
 * and text act on the most recently launched activity. Each tap idles the main looper, so the
 * fragment changes and dialogs it posts are in place before the next assertion. Dialog input goes
 * through ShadowDialog's latest dialog, so a test keeps a reference to a dialog before opening
 * another dialog from it.
 */
package io.workout.fitnessapp.onboarding

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Looper
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.shawnlin.numberpicker.NumberPicker
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.advance
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.jil.GoogleFitJilFragment
import io.workout.fitnessapp.onboarding.jil.InfoJilFragment
import io.workout.fitnessapp.onboarding.jil.IntroduceJilVideoFragment
import io.workout.fitnessapp.onboarding.jil.LevelJilFragment
import io.workout.fitnessapp.onboarding.jil.PlanJilFragment
import io.workout.fitnessapp.onboarding.steps.BirthdayFragment
import io.workout.fitnessapp.onboarding.steps.SubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.DefaultSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.EleventhSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TenthSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.ThirteenSubscribeFragment
import io.workout.fitnessapp.onboarding.subscriptions.TwelveSubscribeFragment
import io.workout.fitnessapp.onboarding.sweat.SwLoginActivity
import io.workout.fitnessapp.onboarding.sweat.custom_views.IndicatorView
import io.workout.fitnessapp.onboarding.sweat.custom_views.IntroPage
import io.workout.fitnessapp.onboarding.sweat.custom_views.IntroPageAdapter
import io.workout.fitnessapp.onboarding.sweat.custom_views.LogoFragment
import io.workout.fitnessapp.onboarding.sweat.custom_views.TextUtils.Companion.CIRCLE
import io.workout.fitnessapp.onboarding.sweat.custom_views.TextUtils.Companion.SOLID_CIRCLE
import io.workout.fitnessapp.onboarding.sweat.custom_views.TopCropImageView
import io.workout.fitnessapp.onboarding.sweat.onboard.SwLoginFragment
import io.workout.fitnessapp.onboarding.sweat.onboard.SwRegisterFragment
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.utils.TYPE_GENDER_FEMALE
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import me.relex.circleindicator.CircleIndicator3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowToast

/** The debug panel's variant screens, each run from a fresh start as a new user would. */
@RunWith(RobolectricTestRunner::class)
class VariantsTest {

    @Before
    fun setUp() {
        standIn()
    }

    /**
     * Replaced on every openFromPanel call. A test that opens several screens leaves the earlier
     * activities behind and works only on the latest one.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /** Launch, let the splash route to IntroduceFragment, then tap a debug-panel button. */
    private fun openFromPanel(button: Int): Fragment? {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clock is moved.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // 1600 ms of simulated time lets the splash hand over to IntroduceFragment, which shows
        // the panel buttons. The next line fails the test if that hand-over did not happen.
        advance(1600)
        assertTrue(screen() is IntroduceFragment)
        tap(button)
        // Returns whatever fragment now fills the onboarding container, or null if none does, so
        // callers can check its type.
        return screen()
    }

    /**
     * Looks up the current onboarding step by container id. It reflects the last transaction only
     * once the looper has idled.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.onboarding_container)

    /**
     * root defaults to the activity's window. Dialogs pass their own window's decor view, because
     * their views are not in the activity's hierarchy.
     */
    private fun tap(id: Int, root: View = activity.window.decorView) {
        val view = root.findViewById<View>(id)
        // Refuses to click a view that is hidden or has a hidden parent, so an invisible button
        // fails here instead of firing unseen.
        assertTrue(view.isShown)
        view.performClick()
        // Runs the work the click posted, such as fragment transactions and dialog shows, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets the text directly, with no click and no looper idle. The later taps idle the looper for
     * anything the change posted.
     */
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Reads a TextView's text as a String under root, which can be a dialog's decor view, a pager
     * or a list row.
     */
    private fun text(id: Int, root: View = activity.window.decorView) = root.findViewById<TextView>(id).text.toString()

    /** The date picker the last tap opened: the user picks a date and presses OK. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        // The latest dialog must be a DatePickerDialog, so this call is only valid right after the
        // tap that opened the picker.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based. updateDate(1990, 2, 5) is 5 March 1990, which
        // the screen later shows as 05.03.1990.
        picker.updateDate(year, month, day)
        // Pressing the positive button delivers the date to the screen's listener, as pressing OK
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun panelOpensTheTenthTwelfthAndThirteenthPaywalls() {
        // openFromPanel relaunches the activity each time, so each paywall is reached from a fresh
        // start and not from the previous one.
        assertTrue(openFromPanel(R.id.btn_debug_tenth_subscribe) is TenthSubscribeFragment)
        assertTrue(openFromPanel(R.id.btn_debug_twelve_subscribe) is TwelveSubscribeFragment)
        assertTrue(openFromPanel(R.id.btn_debug_thirteen_subscribe) is ThirteenSubscribeFragment)
    }

    @Test
    fun videoOnboardingRunsThroughFitLevelInfoAndPlanToTheOffersPaywall() {
        assertTrue(openFromPanel(R.id.btn_debug_jil_video) is IntroduceJilVideoFragment)
        // The fragment must have put a surface listener on the video view. The next test calls
        // that listener by hand.
        assertNotNull(activity.findViewById<TextureView>(R.id.intro_video_view).surfaceTextureListener)
        val sound = activity.findViewById<ToggleButton>(R.id.mute_sound)
        // The toggle starts unchecked. The first tap shows Mute and the second shows Sound on, so
        // the label alternates with each tap.
        assertFalse(sound.isChecked)
        tap(R.id.mute_sound)
        assertEquals("Mute", sound.text.toString())
        tap(R.id.mute_sound)
        assertEquals("Sound on", sound.text.toString())
        // Tapping the video control leaves the sound toggle checked, even though the two taps
        // above had returned it to unchecked.
        tap(R.id.iv_video_control)
        assertTrue(sound.isChecked)

        tap(R.id.card_continue)
        assertTrue(screen() is GoogleFitJilFragment)
        // ACTIVITY_RECOGNITION is granted first, so the health-data button finds the permission
        // already held and goes on to the level screen.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        tap(R.id.btn_health_data)
        assertTrue(screen() is LevelJilFragment)
        // A fresh UserDataSource reads back the stored level: the middle level by default, and the
        // hard level once its card is tapped.
        assertEquals(TYPE_MIDDLE_EXERCISE, UserDataSource().activity)
        tap(R.id.card_hard)
        assertEquals(TYPE_HARD_EXERCISE, UserDataSource().activity)

        tap(R.id.btn_level_next_step)
        assertTrue(screen() is InfoJilFragment)
        // Next stays disabled until every field below is filled. It is still off after the gender
        // is set and only turns on with the height.
        val next = activity.findViewById<View>(R.id.btn_next_step)
        assertFalse(next.isEnabled)
        type(R.id.edit_firstname, "Anna")
        type(R.id.edit_last_name, "Berg")

        tap(R.id.btn_enter_age)
        // This dialog is kept before the date picker opens. After that, getLatestDialog returns
        // the picker and not this birthday dialog, whose Save button is pressed below.
        val bday = ShadowDialog.getLatestDialog()
        tap(R.id.btn_open_date_picker, bday.window!!.decorView)
        pickDate(1990, 2, 5)
        // Month 2 is March in the picker, so the age button shows 05.03.1990 in day.month.year
        // form.
        assertEquals("05.03.1990", text(R.id.btn_enter_age))
        tap(R.id.tv_dialog_change_bday_save, bday.window!!.decorView)

        tap(R.id.btn_enter_weight)
        var dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The value is set directly instead of scrolling the picker. A picker value of 154 is
        // saved as a weight of 70.
        dialog.findViewById<NumberPicker>(R.id.weight_picker).value = 154
        tap(R.id.tv_dialog_change_weight_save, dialog)
        assertEquals(70, UserDataSource().weight)

        tap(R.id.btn_gender_enter)
        dialog = ShadowDialog.getLatestDialog().window!!.decorView
        tap(R.id.btn_female, dialog)
        tap(R.id.tv_dialog_change_gender_save, dialog)
        assertEquals(TYPE_GENDER_FEMALE, UserDataSource().gender)
        assertFalse(next.isEnabled)

        tap(R.id.btn_height_enter)
        dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The height picker works in inches. The button shows 66 in while 168 is stored: 66 × 2.54
        // = 167.64, rounded to 168.
        dialog.findViewById<NumberPicker>(R.id.height_picker).value = 66
        tap(R.id.tv_dialog_change_height_save, dialog)
        assertEquals(168, UserDataSource().height)
        assertEquals("66 in", text(R.id.btn_height_enter))
        assertTrue(next.isEnabled)

        tap(R.id.btn_next_step)
        assertTrue(screen() is PlanJilFragment)
        // The plan pager has four pages. Its first page's title is read from inside the pager
        // itself.
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals("Keep your\nbody in shape", text(R.id.tv_plan_name, pager))
        // The plan screen also has a button with the level screen's id, and that button leads on
        // to DefaultSubscribeFragment.
        tap(R.id.btn_level_next_step)
        assertTrue(screen() is DefaultSubscribeFragment)
    }

    @Test
    fun introVideoKeepsItsShapeAndPlaysAgainAfterAPause() {
        val url = "https://videos.example/onboarding/welcome.mp4"
        // Registers a 10 000 ms duration and no preparation delay for this source, so the shadow
        // MediaPlayer can prepare it without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val video = openFromPanel(R.id.btn_debug_jil_video) as IntroduceJilVideoFragment
        val view = activity.findViewById<TextureView>(R.id.intro_video_view)
        // the texture becomes available, as once the view is first drawn
        view.setSurfaceTexture(SurfaceTexture(0))
        // Passes the view's own width and height, so the video scale is computed against the same
        // size the checks below divide.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(view.surfaceTexture!!, view.width, view.height)
        // the video's size, and the scale the view then gets
        fun play(width: Int, height: Int): List<Float> {
            // The shadow player has no real video, so its size is written into its fields before
            // 100 ms of simulated time pass.
            shadowOf(video.mediaPlayer!!).apply {
                ReflectionHelpers.setField(this, "videoWidth", width)
                ReflectionHelpers.setField(this, "videoHeight", height)
            }
            advance(100)
            assertTrue(video.mediaPlayer!!.isPlaying)
            // The scale is read from the view's transform and rounded to two decimal places, so a
            // value such as 0.4999 compares equal to 0.5.
            val values = FloatArray(9).also { view.getTransform(null).getValues(it) }
            return listOf(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]).map { Math.round(it * 100) / 100f }
        }
        // A video half the view's width and a quarter of its height is twice as wide for its
        // height as the view. The expected scale keeps that shape: full width and half height, (1,
        // 0.5).
        assertEquals(listOf(1f, 0.5f), play(view.width / 2, view.height / 4))

        // Pausing leaves the fragment with no player. Resuming must give a new one that plays
        // again. Here the video has the view's own shape, so the scale is (1, 1).
        controller.pause()
        assertNull(video.mediaPlayer)
        controller.resume()
        assertEquals(listOf(1f, 1f), play(view.width * 2, view.height * 2))
    }

    @Test
    fun fitSkipLeadsToTheLevelWhoseBackReplaysTheVideo() {
        openFromPanel(R.id.btn_debug_jil_video)
        tap(R.id.card_continue)
        // Skipping the health-data sync still reaches the level screen, and that screen's back
        // arrow returns to the video screen instead of the fit screen.
        tap(R.id.tv_skip_sync)
        assertTrue(screen() is LevelJilFragment)
        tap(R.id.iv_back)
        assertTrue(screen() is IntroduceJilVideoFragment)
    }

    private fun openRegister() {
        assertTrue(openFromPanel(R.id.btn_debug_sweat) is SwLoginFragment)
        // The login screen's background pager and its dot indicator both have four entries, one
        // dot per page.
        assertEquals(4, activity.findViewById<ViewPager2>(R.id.swipe_background).adapter!!.itemCount)
        assertEquals(4, activity.findViewById<CircleIndicator3>(R.id.indicator).childCount)
        tap(R.id.next_page)
        assertTrue(screen() is SwRegisterFragment)
    }

    private fun signUpFails(toast: String) {
        // A failed attempt must show its message and keep the register screen. ShadowToast holds
        // only the latest toast, so each call checks the one raised by this tap.
        tap(R.id.btn_sign_up)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertTrue(screen() is SwRegisterFragment)
    }

    @Test
    fun sweatRegistrationOpensTheEleventhPaywallWithTheFirstName() {
        openRegister()
        type(R.id.editTextTextEmailAddress, "anna.berg@mail")
        type(R.id.editTextTextEmailPassword, "secret77")
        type(R.id.edit_firstname, "Anna")
        type(R.id.edit_last_name, "Berg")
        tap(R.id.btn_date_pick)
        // Month 6 is July, so the date shows as 14.07.1995.
        pickDate(1995, 6, 14)
        assertEquals("14.07.1995", text(R.id.dob_text))
        tap(R.id.checkBox)
        signUpFails("Enter valid email")

        type(R.id.editTextTextEmailAddress, "anna.berg@mail.com")
        tap(R.id.btn_sign_up)
        assertTrue(screen() is EleventhSubscribeFragment)
        // The eleventh paywall greets the user by the first name typed on the register form.
        assertEquals("Hello, Anna", text(R.id.tv_username))
    }

    @Test
    fun registerFormStopsAtTheFirstBadFieldWithItsToast() {
        openRegister()
        // Fields are checked in a fixed order: email, password, names, date of birth, terms. The
        // first bad field decides the toast, so each step corrects one field and expects the next
        // message.
        signUpFails("Enter valid email")
        type(R.id.editTextTextEmailAddress, "anna@mail.com")
        // secret has six characters and fails. secret7, with seven characters, is accepted.
        type(R.id.editTextTextEmailPassword, "secret")
        signUpFails("You must enter a password with at least 7 characters")
        type(R.id.editTextTextEmailPassword, "secret7")
        type(R.id.edit_firstname, "Anna")
        // A last name made of two spaces counts as missing.
        type(R.id.edit_last_name, "  ")
        signUpFails("You must enter a first and last name")
        type(R.id.edit_last_name, "Berg")
        signUpFails("Pick your date of birth")
        tap(R.id.btn_date_pick)
        pickDate(1995, 6, 14)
        signUpFails("You must accept our terms")
        // The checkbox was never tapped, so the terms check fails and the box stays unchecked.
        assertFalse(activity.findViewById<CheckBox>(R.id.checkBox).isChecked)
    }

    @Test
    fun sweatLoginActivityOpensOnTheIntroLayout() {
        openFromPanel(R.id.btn_debug_sweat_activity)
        // This panel button starts SwLoginActivity by intent instead of replacing a fragment. The
        // started intent is taken from the shadow and used to build that activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SwLoginActivity::class.java.name, started.component!!.className)
        val sweat = Robolectric.buildActivity(SwLoginActivity::class.java, started).setup().get()
        assertTrue(sweat.findViewById<View>(R.id.next_page).isShown)
    }

    @Test
    fun birthdayPickerStoresTheDateAndEnablesNext() {
        assertTrue(openFromPanel(R.id.btn_debug_birthday) is BirthdayFragment)
        val next = activity.findViewById<View>(R.id.btn_next_step)
        // Next starts disabled and turns on only once a date is picked.
        assertFalse(next.isEnabled)
        tap(R.id.btn_open_date_picker)
        // Month 11 is December. The field shows 31.12.1988, while the preferences store
        // 31/12/1988, with a different separator.
        pickDate(1988, 11, 31)
        assertEquals("31.12.1988", text(R.id.edit_bday))
        assertTrue(next.isEnabled)
        val prefs = activity.getSharedPreferences("onboardPrefs", Context.MODE_PRIVATE)
        assertEquals("31/12/1988", prefs.getString("usrbday", null))
    }

    @Test
    fun foodListAndReminderShowTheFixedList() {
        assertTrue(openFromPanel(R.id.btn_debug_food_list) is FoodListFragment)
        var list = activity.findViewById<RecyclerView>(R.id.food_list)
        // Both screens list the same 18 titles. The last row, position 17, may have no view holder
        // until the list is scrolled there and laid out, which happens before its title is read.
        assertEquals(18, list.adapter!!.itemCount)
        assertEquals("Лук", text(R.id.tv_foodtitle, list.getChildAt(0)))

        assertTrue(openFromPanel(R.id.btn_debug_reminder) is ReminderFragment)
        list = activity.findViewById(R.id.food_list)
        assertEquals(18, list.adapter!!.itemCount)
        assertEquals("Лук", text(R.id.tv_foodtitle, list.getChildAt(0)))
        list.scrollToPosition(17)
        advance(100)
        assertEquals("Чеснок", text(R.id.tv_foodtitle, list.findViewHolderForAdapterPosition(17)!!.itemView))
    }

    @Test
    fun playBillingPaywallWithoutAStoreLeavesTheUserUnpaid() {
        assertTrue(openFromPanel(R.id.btn_debug_subscribe) is SubscribeFragment)
        val notSure = activity.findViewById<View>(R.id.not_sure)
        val trial = activity.findViewById<View>(R.id.free_trial_enabled)
        // Before the switch, the not-sure text is visible and the free-trial line is gone. One tap
        // on the switch swaps the two.
        assertEquals(View.VISIBLE to View.GONE, notSure.visibility to trial.visibility)
        tap(R.id.switch2)
        assertEquals(View.GONE to View.VISIBLE, notSure.visibility to trial.visibility)

        // Each of the two link views starts an ACTION_VIEW activity. The first opens the privacy
        // policy address.
        tap(R.id.textView41)
        assertEquals("https://vendor.example/privacy_policy.html", shadowOf(activity).nextStartedActivity.dataString)
        tap(R.id.textView42)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // With no store connection the billing client is not ready. The buy button then starts
        // nothing, the activity keeps running and this paywall stays shown.
        assertFalse((screen() as SubscribeFragment).billingClient.isReady)
        tap(R.id.btn_sign_up)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertTrue(screen() is SubscribeFragment)
    }

    @Test
    fun sweatCustomViewsInflateFromTheirLayoutAttributesAndShowTheirContent() {
        // A bare SwLoginActivity supplies the context, inflater and fragment manager for the views
        // created below outside any layout file.
        val sweat = Robolectric.buildActivity(SwLoginActivity::class.java).setup().get()
        fun <T : View> inflate(type: Class<T>, attrs: AttributeSet = Robolectric.buildAttributeSet().build()) =
            type.cast(sweat.layoutInflater.createView(sweat, type.name, null, attrs))!!
        // The one resumed fragment is the page the IntroPage is showing. single fails if there are
        // none or several.
        fun shownPage() = sweat.supportFragmentManager.fragments.single { it.isResumed }

        // enableCover true and type 2 become the view's settings: the cover is shown, and each
        // page fragment gets 2 as its INTRO_PAGE_TYPE argument.
        val page = inflate(IntroPage::class.java, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.enableCover, "true").addAttribute(R.attr.type, "2").build())
        // The page listener and adapter are set before the view is attached. The looper is then
        // idled so the pager adds its first fragment.
        page.setViewPagerListener(ViewPager.SimpleOnPageChangeListener())
        page.setAdapter(IntroPageAdapter(sweat.supportFragmentManager))
        sweat.setContentView(page)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.cover.isShown)
        assertTrue(shownPage() is LogoFragment)
        assertEquals(2, shownPage().requireArguments().getInt(IntroPage.INTRO_PAGE_TYPE))
        // Selecting page 2 and letting 1000 ms pass lets the page change finish. That page's
        // header reads Workouts.
        page.setSelectedPage(2)
        advance(1000)
        assertEquals("Workouts", text(R.id.intro_header_text, shownPage().requireView()))

        val dots = inflate(IndicatorView::class.java)
        // Four dots are drawn in black. Selecting index 2 fills only the third dot, so the index
        // is zero-based.
        dots.initTab(4, Color.BLACK)
        dots.setSelection(2)
        val glyphs = (0 until dots.childCount).map { dots.getChildAt(it) as TextView }
        assertEquals(listOf(CIRCLE, CIRCLE, SOLID_CIRCLE, CIRCLE), glyphs.map { it.text.toString() })
        // The dots are font glyphs, drawn in the font_awesome typeface.
        assertEquals(ResourcesCompat.getFont(sweat, R.font.font_awesome), glyphs[0].typeface)

        val figure = inflate(TopCropImageView::class.java)
        // Horizontal centring is turned on before the image is set and the view is laid out.
        figure.centerImageHorizontally(true)
        figure.setImageResource(R.drawable.intropage_kelsey_grey)
        // Scale 2 with an X offset of −70 means the scaled image is 240 px wide and centred in the
        // 100 px view: (100 − 240) / 2 = −70. A Y offset of 0 keeps the image's top edge at the
        // top.
        figure.measure(exactly(100), exactly(400))
        figure.layout(0, 0, 100, 400)
        val matrix = FloatArray(9).also { figure.imageMatrix.getValues(it) }
        assertEquals(listOf(2f, -70f, 0f), listOf(matrix[Matrix.MSCALE_X], matrix[Matrix.MTRANS_X], matrix[Matrix.MTRANS_Y]))
    }

    /**
     * An exact MeasureSpec, so measure gives the view exactly this many pixels.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
}
