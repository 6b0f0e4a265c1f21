/*
 * Holds the state of a ruler-style view. The typeface is loaded once at construction and the
 * paints are left null. It has a fixed indicator interval and value range, plus long and short
 * indicator ratios and heights. Spacing values are converted from dp to pixels. It overrides no
 * View method, so it draws like a plain View.
 */
package io.workout.fitnessapp.utils.view.mypicker

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import io.workout.fitnessapp.R

import kotlin.math.roundToInt

class RulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val customTypeface = ResourcesCompat.getFont(context, R.font.montserrat_regular)
    private var mTextPaint: Paint? = null
    private val mIndicatorInterval = 14
    private val mMaxValue = 100
    private var mMinValue = 0
    private val mLongIndicatorHeightRatio = 0.6f
    private val mShortIndicatorHeightRatio = 0.4f
    private var mViewHeight = 0
    /**
     * COMPLEX_UNIT_DIP scales by the display density, so 24dp on a 2.0-density screen becomes
     * 48px. roundToInt here and Math.round below turn these floats into whole pixels.
     */
    private val mLongIndicatorHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f,
            resources.displayMetrics).roundToInt()
    private var mIndicatorPaint: Paint? = null
    private val commonSpace: Int = Math.round(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f,
            resources.displayMetrics
        )
    )

    private val spaceUnderText: Int = Math.round(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f,
            resources.displayMetrics
        )
    )

    private val mShortIndicatorHeight: Int = Math.round(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f,
            resources.displayMetrics
        )
    )
}
