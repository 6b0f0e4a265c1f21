package io.workout.fitnessapp.utils.view.rulerpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import io.workout.fitnessapp.R;

/**
 * A value picker: a vertical ruler that scrolls under a fixed marker across the middle of the view.
 * The value under the marker is min + the number of ticks scrolled, from min to max inclusive.
 * While the ruler moves the listener hears every step; once the scroll has stood still for
 * SETTLE_DELAY_MS, the ruler snaps to the nearest tick and the listener hears the settled value.
 */
public final class RulerValuePicker extends FrameLayout {
    private static final long SETTLE_DELAY_MS = 150L;

    private final RulerScrollView mScrollView;
    private final LinearLayout mContent;
    private final VerticalRulerView mRulerView;

    private int mMinValue = 0;
    private int mMaxValue = 100;
    private RulerValuePickerListener mListener;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            int value = currentValue();
            int target = (value - mMinValue) * mRulerView.getIndicatorIntervalWidth();
            if (mScrollView.getScrollY() != target) {
                // The snap scrolls again, which schedules this once more for the aligned position.
                mScrollView.scrollTo(0, target);
            } else if (mListener != null) {
                mListener.onValueChange(value);
            }
        }
    };

    public RulerValuePicker(Context context) {
        this(context, null);
    }

    public RulerValuePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRulerView = new VerticalRulerView(context);
        mRulerView.setIndicatorIntervalDistance(dp(10));
        mRulerView.setIndicatorWidth(dp(2));
        mRulerView.setTextSize(12);
        mRulerView.setIndicatorColor(Color.GRAY);
        mRulerView.setLongIndicatorColor(Color.BLACK);
        mRulerView.setTextColor(Color.BLACK);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mRulerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mScrollView = new RulerScrollView(context);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScrollView.addView(mContent, new ScrollView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The marker: the value under this line is the picked one.
        View marker = new View(context);
        marker.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPurple));
        addView(marker, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.CENTER_VERTICAL));

        setMinMaxValue(mMinValue, mMaxValue);
    }

    /**
     * Sets the range, both ends included, and moves the ruler back to the minimum.
     */
    public void setMinMaxValue(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        // The ruler ticks the offsets 0 .. (its max - its min - 1), so one past max ticks max too.
        mRulerView.setValueRange(minValue, maxValue + 1);
        mRulerView.requestLayout();
        mScrollView.scrollTo(0, 0);
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setValuePickerListener(RulerValuePickerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the view's height above and below the ruler lets both ends reach the marker.
        int half = MeasureSpec.getSize(heightMeasureSpec) / 2;
        if (mContent.getPaddingTop() != half || mContent.getPaddingBottom() != half) {
            mContent.setPadding(0, half, 0, half);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int currentValue() {
        int index = Math.round(mScrollView.getScrollY() / (float) mRulerView.getIndicatorIntervalWidth());
        return Math.max(mMinValue, Math.min(mMaxValue, mMinValue + index));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private final class RulerScrollView extends ScrollView {
        RulerScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Keeps a scrolling screen around the picker from taking the drag over.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mListener != null) {
                mListener.onIntermediateValueChange(currentValue());
            }
            removeCallbacks(mSettle);
            postDelayed(mSettle, SETTLE_DELAY_MS);
        }
    }
}
