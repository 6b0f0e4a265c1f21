package io.workout.fitnessapp.dashboard.ui.dashboard

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.workout.fitnessapp.utils.px

/**
 * Spaces the cards of a horizontal list: a gap before every card and after the last one.
 */
class MarginDecorator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = 16.px
        if (position == (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.right = 16.px
        }
    }
}
