// Stand-in for Hauler's HaulerView (com.thefuntasty.hauler, not served), written from its callers:
// a layout that holds the screen's content, lets it be dragged vertically, and calls the
// drag-dismissed listener when the drag is let go past a threshold; a shorter drag springs back.
package com.thefuntasty.hauler

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class HaulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    internal var onDragDismissed: ((DragDirection) -> Unit)? = null

    /** A drag longer than this many pixels, up or down, dismisses. */
    private val dismissThreshold: Float = 120f * resources.displayMetrics.density

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                val dx = ev.rawX - downX
                // Only a mostly vertical move past the touch slop is taken from the children, so
                // their taps still reach them.
                if (abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                    dragging = true
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = true
                moveContent(event.rawY - downY)
                return true
            }
            MotionEvent.ACTION_UP -> {
                val dy = event.rawY - downY
                dragging = false
                if (abs(dy) > dismissThreshold) {
                    onDragDismissed?.invoke(if (dy > 0) DragDirection.DOWN else DragDirection.UP)
                } else {
                    moveContent(0f)
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                moveContent(0f)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveContent(offset: Float) {
        for (i in 0 until childCount) {
            getChildAt(i).translationY = offset
        }
    }
}

/**
 * Calls onDragDismissed with the direction of the drag once the content is let go past the
 * threshold.
 */
fun HaulerView.setOnDragDismissedListener(onDragDismissed: (DragDirection) -> Unit) {
    this.onDragDismissed = onDragDismissed
}
