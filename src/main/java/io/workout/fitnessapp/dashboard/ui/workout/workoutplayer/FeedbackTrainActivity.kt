/*
 * Collects post-workout feedback and sends it to the fitness API. onCreate reads the workout's
 * duration, energy and id from the launching intent and wires the controls. Each control writes
 * into one shared WorkoutFeedback: the rating cards set evaluation, the emoji icons set health and
 * the text box sets text. The next-step button posts that object on an IO thread and closes the
 * screen when the call succeeds or fails. The water counter is kept in its own field and only
 * shown on screen; it is not put into the feedback object.
 */
package io.workout.fitnessapp.dashboard.ui.workout.workoutplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children

import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.ApiClient
import io.workout.fitnessapp.api.FitnessApi
import io.workout.fitnessapp.api.models.FeedbackResult
import io.workout.fitnessapp.api.models.WorkoutFeedback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Acts as the click listener for the seven rating cards itself, while the emoji icons share the
 * separate btnEmoji listener.
 */
class FeedbackTrainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate before any listener can fire, so the click and text handlers may write
     * to it freely.
     */
    lateinit var feedback: WorkoutFeedback
    /**
     * Millilitres shown by the glass counter, changed in steps of 200 between 0 and 5000.
     */
    var waterVolume = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_train)
        supportActionBar?.hide()
        val closeButton = findViewById<ImageView>(R.id.btn_close_feedback)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                this@FeedbackTrainActivity.finish()
            }

        })
        val timeText = findViewById<TextView>(R.id.tv_train_time)
        val lengthTrain = intent.getStringExtra("length_train")
        timeText!!.text = lengthTrain
        val energyText = findViewById<TextView>(R.id.tv_train_energy)
        // Falls back to 400 when the intent has no "energy" extra.
        energyText!!.text = getString(R.string.workout_energy, intent.getIntExtra("energy", 400))
        // A missing "workout_id" extra gives id 0.
        feedback = WorkoutFeedback(intent.getIntExtra("workout_id", 0))
        // Resets every rating card to the unselected white and black style before any choice is
        // made.
        unsetTrainButtons()
        findViewById<CardView>(R.id.btn_feedback_easy).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_middle).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_hard).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_pretty).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_wrong).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_new).setOnClickListener(this)
        findViewById<CardView>(R.id.btn_feedback_boring).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_emoji_sad).setOnClickListener(btnEmoji)
        findViewById<ImageView>(R.id.btn_emoji_neutral).setOnClickListener(btnEmoji)
        findViewById<ImageView>(R.id.btn_emoji_fun).setOnClickListener(btnEmoji)
        findViewById<ImageView>(R.id.btn_emoji_heart).setOnClickListener(btnEmoji)
        findViewById<ImageView>(R.id.btn_emoji_holiday).setOnClickListener(btnEmoji)
        findViewById<CardView>(R.id.btn_next_step).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Builds a new API client on each tap and sends whatever the feedback holds at
                // that moment, including unset fields.
                val api = ApiClient.createApiClient().create(FitnessApi::class.java)
                api.sendUserFeedback(feedback).subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    ).subscribe(
                        Consumer<FeedbackResult> {
                            // The screen closes after a successful send.
                            finish()
                        }, Consumer<Throwable> {
                            // A failed send also closes the screen, so the user gets no error
                            // message.
                            finish()
                        }
                    )

            }

        }

        )

        findViewById<EditText>(R.id.feedback_edittext).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Replaces the stored text with the box's full contents on every edit, so the
                    // last edit wins.
                    feedback.text = p0.toString()
                }

                override fun afterTextChanged(p0: Editable?) {

                }

            }
        )

        findViewById<ImageView>(R.id.inc_water_glass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Counting from 0 in steps of 200, the last step is 4800 to 5000, and further taps
                // are ignored.
                if(waterVolume < 5000) {
                    waterVolume += 200
                    updateWater()

                }
            }

        }
        )

        findViewById<ImageView>(R.id.dec_water_glass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The value stays a multiple of 200, so this guard keeps it from going below 0.
                if (waterVolume > 0) {
                    waterVolume -= 200
                }
                updateWater()
            }

        })

    }

    private fun updateWater() {
        val water = findViewById<TextView>(R.id.tv_feedback_glass)
        // Formats the current volume, for example 600 after three taps, into the
        // water_text_progress string.
        water.text = getString(R.string.water_text_progress, waterVolume)
    }

    private fun sendWater() {

    }

    /**
     * Finds the emoji that is enlarged, meaning it is scaled above 1, and animates it back to
     * normal size and half opacity.
     */
    private fun unsetEmoji() {
        val layout = findViewById<LinearLayout>(R.id.linearLayout14)
        for (child in layout.children) {
            if (child.scaleX > 1f && child.scaleY > 1f) {
                child.animate().scaleX(1f).scaleY(1f).alphaBy(child.alpha).alpha(0.5f).setDuration(250L).setInterpolator(LinearInterpolator()).setListener(
                    object : AnimatorListenerAdapter() {
                        // Sets the final values directly, so the emoji ends in the resting state
                        // once the animation completes.
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            child.scaleX = 1f
                            child.scaleY = 1f
                            child.alpha = 0.5f
                        }
                    })
            }
        }
    }

    /**
     * Enlarges the tapped emoji to 1.5 times its size at full opacity over 250 ms; a null view is
     * ignored.
     */
    private fun setEmoji(v: View?) {
        if (v == null) return
        v.animate().scaleX(1.5f).scaleY(1.5f).alphaBy(v.alpha).alpha(1f).setDuration(250L).setInterpolator(LinearInterpolator()).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    v.scaleX = 1.5f
                    v.scaleY = 1.5f
                    v.alpha = 1f
                }

            }
        )
    }


    /**
     * Shrinks the previous emoji before enlarging the tapped one, so at most one emoji stays
     * enlarged. It then maps the icons to health 1 (sad) through 5 (holiday); a view with any
     * other id leaves health unchanged.
     */
    val btnEmoji = View.OnClickListener {
        unsetEmoji()
        setEmoji(it)
        when (it?.id) {
            R.id.btn_emoji_sad -> feedback.health = 1
            R.id.btn_emoji_neutral -> feedback.health = 2
            R.id.btn_emoji_fun -> feedback.health = 3
            R.id.btn_emoji_heart -> feedback.health = 4
            R.id.btn_emoji_holiday -> feedback.health = 5
        }
    }

    private fun unsetTrainButtons() {

        // Expects rows of CardViews, each card holding a ViewGroup whose first child is the label
        // TextView; a different layout makes these casts throw.
        val layout = findViewById<ViewGroup>(R.id.linearLayout13)
        for (childLayout in layout.children) {
            for (child in (childLayout as ViewGroup).children) {
                (child as CardView).setCardBackgroundColor(Color.WHITE)
                (((child as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as TextView).setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Only one card stays highlighted, because all cards are reset before the tapped one is
     * styled. The cards are mapped in layout order to evaluation 1 (easy) through 7 (boring). A
     * null view throws.
     */
    override fun onClick(v: View?) {
        unsetTrainButtons()
        setButton(v!!)
        when (v.id) {
            R.id.btn_feedback_easy -> feedback.evaluation = 1
            R.id.btn_feedback_middle -> feedback.evaluation = 2
            R.id.btn_feedback_hard -> feedback.evaluation = 3
            R.id.btn_feedback_pretty -> feedback.evaluation = 4
            R.id.btn_feedback_wrong -> feedback.evaluation = 5
            R.id.btn_feedback_new -> feedback.evaluation = 6
            R.id.btn_feedback_boring -> feedback.evaluation = 7
        }
    }

    /**
     * Uses the same card, then ViewGroup, then TextView nesting that unsetTrainButtons expects,
     * and colours the card purple with white text.
     */
    private fun setButton(card: View) {
        (card as CardView).setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorPurple))
        (((card as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as TextView).setTextColor(Color.WHITE)

    }
}
