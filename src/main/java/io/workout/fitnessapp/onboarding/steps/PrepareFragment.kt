/*
 * Shows the onboarding "preparing plan" screen and starts two background requests on each resume.
 * The first turns the stored attribution string into an offer screen name, fetches that screen's
 * subscription config, stores its prices and screens through UserDataSource, and then reloads
 * products. The second maps the user's onboarding answers to numeric codes, requests a workout
 * plan and stores the returned id as userTrain. When the Lottie animation ends, the host activity
 * switches to ReadyPlanFragment whether or not either request has finished. Both requests run on
 * the io scheduler and deliver their results on the main thread.
 */
package io.workout.fitnessapp.onboarding.steps

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FirebaseDatabaseApi
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.OnboardingParams
import io.workout.fitnessapp.onboarding.ReadyPlanFragment
import io.workout.fitnessapp.onboarding.data.local.UserDataSource
import io.workout.fitnessapp.onboarding.data.model.LocalSubscriptionData
import io.workout.fitnessapp.utils.TYPE_GENDER_MALE
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_BREAST
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_HANDS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_LEGS
import io.workout.fitnessapp.utils.TYPE_GROUP_MUSCLE_PRESS
import io.workout.fitnessapp.utils.TYPE_HARD_EXERCISE
import io.workout.fitnessapp.utils.TYPE_INTENSE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_LIGHT_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIDDLE_EXERCISE
import io.workout.fitnessapp.utils.TYPE_MIN_EXERCISES
import io.workout.fitnessapp.utils.TYPE_TARGET_FORM
import io.workout.fitnessapp.utils.TYPE_TARGET_INCREASE_MUSCLE
import io.workout.fitnessapp.utils.TYPE_TARGET_LOSS_WEIGHT
import io.workout.fitnessapp.utils.TYPE_TARGET_SAVE_MUSCLE
import io.workout.fitnessapp.utils.DEFAULT_FIREBASE_SUBSCRIBE_SCREEN
import io.workout.fitnessapp.utils.globalEventTracker
import java.util.regex.Pattern

/**
 * Step fragment that is built through newInstance, which attaches the callback before the fragment
 * is shown.
 */
class PrepareFragment : BaseStepFragment() {

    private var callbackPrepareFragment: CallbackPrepareFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_prepare_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs the screen event each time the view is created, not on each resume.
        globalEventTracker("onboarding_screen_prepare_program", null)
    }

    companion object {
        fun newInstance(cb: CallbackPrepareFragment): PrepareFragment {
            return PrepareFragment().apply {
                setListener(cb)
            }
        }
    }

    override fun setNextButtonListener(listener: View.OnClickListener?) {
    }

    fun setListener(cb : CallbackPrepareFragment) {
        callbackPrepareFragment = cb
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume. The attribution lookup runs on the io scheduler, the config
        // request is chained in flatMap, and the result is handled on the main thread.
        fetchOfferFromAppsflyer()
            .subscribeOn(Schedulers.io())
            .flatMap { screen ->
            val databaseApi = ApiClient.createApiClient(
                System.getProperty("fitness.config.url") ?: "https://subscribe-config.example"
            ).create(FirebaseDatabaseApi::class.java)
            // Spaces are stripped from the screen name before the lookup, so "Offer A" is
            // requested as "OfferA".
            return@flatMap databaseApi.getSubscribeConfig(screen.replace(" ", ""))
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            val prices = it.prices
            // The offer screen is picked only once. After isScreenPicked is set, later resumes
            // keep the stored screens and only replace the prices. A config without prices leaves
            // the stored offer as it is.
            if (prices != null && it.getRandomScreen() != -1 && !UserDataSource().isScreenPicked) {
                UserDataSource().userLocalOffer = LocalSubscriptionData(
                    prices,
                    it.getRandomScreen(),
                    it.getInAppScreen()
                )
                UserDataSource().isScreenPicked = true
            }else if (prices != null){
                UserDataSource().userLocalOffer = LocalSubscriptionData(
                    prices,
                    UserDataSource().userLocalOffer.screens,
                    it.getInAppScreen()
                )
            }
            // Products reload only after a successful config response. The empty error handler
            // leaves the stored offer and products unchanged on any failure, including a failed
            // attribution lookup.
            WorkoutApp.loadProducts()
        },{})

        // This uses the remapped answers.
        val call = ApiClient.createApiClient().create(FitnessApi::class.java).requestWorkoutPlan(
            OnboardingParams(
                remapGender(UserDataSource().gender),
                UserDataSource().weight,
                UserDataSource().height,
                remapUserActivity(UserDataSource().activity),
                remapUserTarget(UserDataSource().target),
                remapMuscleGroup(UserDataSource().muscleGroup)
            )
        )

        // This also runs on every resume, so each completed request overwrites userTrain again.
        call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                UserDataSource().userTrain = it.data.id
            }, {
                // Any failure stores plan id 1, so userTrain holds a value once the request
                // completes either way.
                UserDataSource().userTrain = 1
            })
    }

    // Runs once per view (after onViewCreated), so the listener is not added again on each resume.
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Assumes the host is MainActivity; the cast throws if the fragment is attached to any
            // other activity.
            override fun onAnimationEnd(animation: Animator?) {
                (activity as MainActivity).replaceFragment(ReadyPlanFragment())
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }


    override fun onStart() {
        super.onStart()
    }

    private fun remapUserActivity(act: String): Int {
        return when (act) {
            // Activity strings that match none of these constants fall back to 1, the same code as
            // TYPE_MIN_EXERCISES.
            TYPE_MIN_EXERCISES -> 1
            TYPE_LIGHT_EXERCISE -> 2
            TYPE_MIDDLE_EXERCISE -> 3
            TYPE_INTENSE_EXERCISE -> 4
            TYPE_HARD_EXERCISE -> 5
            else -> 1
        }
    }

    private fun remapUserTarget(target: String): Int {
        // The codes do not follow the order of the constants: weight loss is 2 and muscle gain is
        // 3. Unmatched targets map to 1, like TYPE_TARGET_FORM.
        return when (target) {
            TYPE_TARGET_FORM -> 1
            TYPE_TARGET_INCREASE_MUSCLE -> 3
            TYPE_TARGET_LOSS_WEIGHT -> 2
            TYPE_TARGET_SAVE_MUSCLE -> 4
            else -> 1
        }
    }

    private fun remapGender(gender: String): Int {
        // Any value other than TYPE_GENDER_MALE maps to 2.
        return if (gender == TYPE_GENDER_MALE) 1 else 2
    }

    private fun remapMuscleGroup(muscles: List<String>): List<Int> {
        val list = arrayListOf<Int>()
        // Keeps the input order and any duplicates and drops names that match no constant. For
        // example, legs, an unknown name and then breast become [4, 1].
        muscles.forEach {
            when (it) {
                TYPE_GROUP_MUSCLE_BREAST -> {
                    list.add(1)
                }
                TYPE_GROUP_MUSCLE_PRESS -> {
                    list.add(2)
                }
                TYPE_GROUP_MUSCLE_HANDS -> {
                    list.add(3)
                }
                TYPE_GROUP_MUSCLE_LEGS -> {
                    list.add(4)
                }
            }
        }
        return list.toList()
    }

    private fun fetchOfferFromAppsflyer(): Single<String> {
        // Every branch calls onSuccess, so the chain in onResume gets a screen name. Missing or
        // blank attribution, or text with no parenthesised part, yields
        // DEFAULT_FIREBASE_SUBSCRIBE_SCREEN.
        return Single.create<String> {
            val userAttribution = UserDataSource().userAttribution
            if(userAttribution.isNullOrBlank()){
                it.onSuccess(DEFAULT_FIREBASE_SUBSCRIBE_SCREEN)
            }else{
                // Takes the text between the first pair of parentheses
                val pattern: Pattern = Pattern.compile("(?<=\\().*?(?=\\))")
                // The match is lazy and excludes the parentheses, and "." does not cross line
                // breaks. So "src (promo_a) (promo_b)" yields "promo_a", while "()" matches empty
                // text and falls to the default below.
                val matcher = pattern.matcher(UserDataSource().userAttribution)

                if (matcher.find()) {
                    if(matcher.group(0).isNullOrBlank()){
                        it.onSuccess(DEFAULT_FIREBASE_SUBSCRIBE_SCREEN)//If res is empty but attr value is available
                    }else{
                        it.onSuccess(matcher.group(0))
                    }
                } else {
                    it.onSuccess(DEFAULT_FIREBASE_SUBSCRIBE_SCREEN)//Cannot parse string from attr
                }
            }
        }
    }

}
