package io.workout.fitnessapp.utils.view.rulerpicker;

import android.content.Context;
import android.util.TypedValue;

final class RulerViewUtils {
    private RulerViewUtils() {
    }

    /**
     * Converts scale-independent pixels to whole pixels with the context's display metrics.
     */
    static int sp2px(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
