/*
 * Extends the AppCompat seek bar and defaults to its seekBarStyle; the drawing override only calls
 * the base class, so it draws exactly like the parent widget.
 */
package io.workout.fitnessapp.utils.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

class DividedSeekbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
