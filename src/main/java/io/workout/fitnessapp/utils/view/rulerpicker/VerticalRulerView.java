/*
 * Draws a vertical ruler as horizontal tick marks spaced mIndicatorInterval pixels apart, one per
 * value step between the minimum and the maximum. Every fifth tick is longer, uses its own color
 * and carries a label of its value and unit. Settings come from XML attributes in parseAttr or
 * from the package-private setters; the setters that touch colors, stroke or text rebuild all
 * three Paint objects through refreshPaint, which also redraws and relayouts. onMeasure sets the
 * height from the range and the interval, and turns the width ratios into tick lengths in pixels,
 * so tick lengths are zero until the first measure pass.
 */
package io.workout.fitnessapp.utils.view.rulerpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import io.workout.fitnessapp.R;

final class VerticalRulerView extends View {
    /**
     * Vertical distance in pixels between neighbouring ticks; it also scales the measured height,
     * so it must stay positive.
     */
    private int mIndicatorInterval = 14;

    /**
     * Long tick length as a fraction of the view width; setIndicatorHeight keeps both ratios in
     * 0..1 with the short one never above the long one.
     */
    private float mLongIndicatorWidthRatio = 0.2f; // 20%
    private float mShortIndicatorWidthRatio = 0.125f; // 12.5%
    private int mViewWidth;

    /**
     * Tick lengths in pixels, width times ratio; both stay zero until onMeasure knows the width.
     */
    private int mLongIndicatorWidth = 0;
    private int mShortIndicatorWidth = 0;

    float getIndicatorWidth() {
        return mIndicatorWidthPx;
    }

    /**
     * Paints copy the stroke width when they are built, so the paints must be rebuilt for a new
     * width to show.
     */
    void setIndicatorWidth(int indicatorWidth) {
        this.mIndicatorWidthPx = indicatorWidth;
        refreshPaint();
    }

    private float mIndicatorWidthPx = 4f;

    private int mMinValue = 0;
    private int mMaxValue = 100;

    private int mTextColor = Color.BLACK;
    private String mUnit = "";

    int getTextColor() {
        return mTextColor;
    }

    void setTextColor(int textColor) {
        this.mTextColor = textColor;
        refreshPaint();
    }

    /**
     * The unit only appears in label text, so a redraw is enough and no paint is rebuilt.
     */
    void setUnit(String unit) {
        this.mUnit = unit;
        invalidate();
    }

    float getTextSize() {
        return mTextSize;
    }

    /**
     * The size goes through RulerViewUtils.sp2px, and the cached line height is cleared so
     * drawValueText measures it again with the new paint.
     */
    void setTextSize(int textSize) {
        this.mTextSize = RulerViewUtils.sp2px(getContext(), textSize);
        this.mTextHeight = 0f;
        refreshPaint();
    }

    /**
     * Label text size in pixels, whether it comes from the attribute or from setTextSize.
     */
    private int mTextSize = 36;
    private int mIndicatorColor = Color.BLACK;

    private int mLongIndicatorColor = Color.BLACK;

    int getIndicatorColor() {
        return mIndicatorColor;
    }

    int getLongIndicatorColor() {
        return mLongIndicatorColor;
    }

    void setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        refreshPaint();
    }

    void setLongIndicatorColor(int longIndicatorColor) {
        this.mLongIndicatorColor = longIndicatorColor;
        refreshPaint();
    }

    private Paint mIndicatorPaint;
    private Paint mLongIndicatorPaint;
    private Paint mTextPaint;

    int getMinValue() {
        return mMinValue;
    }

    int getMaxValue() {
        return mMaxValue;
    }

    /**
     * The range sets the measured height as well as the drawing, so both a redraw and a relayout
     * are requested; for example 0..100 with an interval of 14 measures (100 - 0 - 1) * 14 = 1386
     * px.
     */
    void setValueRange(int minValue, int maxValue) {
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
        invalidate();
        requestLayout();
    }

    int getIndicatorIntervalWidth() {
        return mIndicatorInterval;
    }

    void setIndicatorIntervalDistance(int interval) {
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval cannot be negative or zero.");
        } else {
            this.mIndicatorInterval = interval;
            invalidate();
            requestLayout();
        }
    }

    float getLongIndicatorHeightRatio() {
        return mLongIndicatorWidthRatio;
    }

    float getShortIndicatorHeightRatio() {
        return mShortIndicatorWidthRatio;
    }

    /**
     * The checks run in order, short range, long range, then short not above long, so the first
     * failing check picks the message; (0.2, 0.5) passes both range checks and fails the third.
     * The pixel lengths use the current mViewWidth, which is zero before measuring.
     */
    void setIndicatorHeight(float longIndicatorHeightRatio, float shortIndicatorHeightRatio) {

        if (shortIndicatorHeightRatio < 0 || shortIndicatorHeightRatio > 1.0) {
            throw new IllegalArgumentException("Sort indicator height must be between 0 to 1.");
        } else if (longIndicatorHeightRatio < 0 || longIndicatorHeightRatio > 1.0) {
            throw new IllegalArgumentException("Long indicator height must be between 0 to 1.");
        } else if (shortIndicatorHeightRatio > longIndicatorHeightRatio) {
            throw new IllegalArgumentException(
                    "Long indicator height cannot be less than sort indicator height.");
        } else {
            this.mLongIndicatorWidthRatio = longIndicatorHeightRatio;
            this.mShortIndicatorWidthRatio = shortIndicatorHeightRatio;
            updateIndicatorHeight(longIndicatorHeightRatio, shortIndicatorHeightRatio);
            invalidate();
        }
    }

    /**
     * Ascent-to-descent height of the label font; 0 means not measured yet.
     */
    private float mTextHeight = 0f;

    public VerticalRulerView(Context context) {
        super(context);
        parseAttr(null);
    }

    public VerticalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(attrs);
    }

    public VerticalRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttr(attrs);
    }

    public VerticalRulerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttr(attrs);
    }

    /**
     * Only attributes that are present overwrite the field defaults, so the fallback values given
     * to the getters never apply. A bad ratio pair makes setIndicatorHeight throw out of the
     * constructor; refreshPaint runs in every case, including null attrs.
     */
    private void parseAttr(AttributeSet attrs) {
        if (attrs != null) {
            // The array is recycled in finally even when setIndicatorHeight throws.
            TypedArray typedArray =
                    getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RulerView, 0, 0);
            try {
                if (typedArray.hasValue(R.styleable.RulerView_ruler_text_color)) {
                    mTextColor = typedArray.getColor(R.styleable.RulerView_ruler_text_color, Color.WHITE);
                }
                if (typedArray.hasValue(R.styleable.RulerView_ruler_text_size)) {
                    mTextSize =
                            typedArray.getDimensionPixelSize(
                                    R.styleable.RulerView_ruler_text_size,
                                    14);
                }
                if (typedArray.hasValue(R.styleable.RulerView_indicator_color)) {
                    mIndicatorColor = typedArray.getColor(R.styleable.RulerView_indicator_color, Color.WHITE);
                }
                if (typedArray.hasValue(R.styleable.RulerView_long_indicator_color)) {
                    mLongIndicatorColor = typedArray.getColor(R.styleable.RulerView_long_indicator_color, Color.WHITE);
                }

                if (typedArray.hasValue(R.styleable.RulerView_indicator_width)) {
                    mIndicatorWidthPx = typedArray.getDimensionPixelSize(R.styleable.RulerView_indicator_width, 4);
                }

                if (typedArray.hasValue(R.styleable.RulerView_indicator_interval)) {
                    mIndicatorInterval = typedArray.getDimensionPixelSize(R.styleable.RulerView_indicator_interval, 4);
                }

                if (typedArray.hasValue(R.styleable.RulerView_long_height_height_ratio)) {
                    // With base and pbase both 1, a value such as "60%" or "60%p" gives 0.6.
                    mLongIndicatorWidthRatio = typedArray.getFraction(R.styleable.RulerView_long_height_height_ratio, 1, 1, 0.6f);
                }

                if (typedArray.hasValue(R.styleable.RulerView_short_height_height_ratio)) {
                    mShortIndicatorWidthRatio = typedArray.getFraction(R.styleable.RulerView_short_height_height_ratio, 1, 1, 0.4f);
                }
                // Mainly validates the XML ratios here, because no width is known yet and the
                // lengths it computes stay zero.
                setIndicatorHeight(mLongIndicatorWidthRatio, mShortIndicatorWidthRatio);

                if (typedArray.hasValue(R.styleable.RulerView_min_value)) {
                    mMinValue = typedArray.getInteger(R.styleable.RulerView_min_value, 0);
                }

                if (typedArray.hasValue(R.styleable.RulerView_max_value)) {
                    mMaxValue = typedArray.getInteger(R.styleable.RulerView_max_value, 100);
                }
                setValueRange(mMinValue, mMaxValue);
            } finally {
                typedArray.recycle();
            }
        }
        refreshPaint();
    }

    /**
     * Fresh Paint objects replace the old ones on every call, and the font is loaded again each
     * time, so a change to one setting rebuilds everything.
     */
    private void refreshPaint() {
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);
        mIndicatorPaint.setStrokeWidth(mIndicatorWidthPx);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);

        mLongIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLongIndicatorPaint.setColor(mLongIndicatorColor);
        mLongIndicatorPaint.setStrokeWidth(mIndicatorWidthPx);
        mLongIndicatorPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat_regular));
        invalidate();
        requestLayout();
    }

    /**
     * Ticks 1 to range - 1 are drawn in the loop, and tick 0 is drawn short afterwards. For
     * 0..100, ticks 1..99 are drawn, 5, 10 ... 95 are long and labeled with min + i, and 100 gets
     * no tick.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < mMaxValue - mMinValue; i++) {
            if (i % 5 == 0) {
                drawLongIndicator(canvas, i);
                drawValueText(canvas, i);
            } else {
                drawSmallIndicator(canvas, i);
            }
        }
        drawSmallIndicator(canvas, 0);

        drawSmallIndicator(canvas, getWidth());
        super.onDraw(canvas);
    }

    /**
     * The width spec size is taken whatever its mode, and the height spec is ignored. A height of
     * (range - 1) * interval puts the last looped tick exactly on the bottom edge, and tick
     * lengths are recomputed here because the width is only known now.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = (mMaxValue - mMinValue - 1) * mIndicatorInterval;
        updateIndicatorHeight(mLongIndicatorWidthRatio, mShortIndicatorWidthRatio);
        setMeasuredDimension(mViewWidth, desiredHeight);
    }

    /**
     * The casts truncate: a width of 300 with ratio 0.125 gives 37, not 37.5.
     */
    private void updateIndicatorHeight(float longIndicatorWidthRatio, float shortIndicatorWidthRatio) {
        mLongIndicatorWidth = (int) (mViewWidth * longIndicatorWidthRatio);
        mShortIndicatorWidth = (int) (mViewWidth * shortIndicatorWidthRatio);
    }

    /**
     * Every tick starts at the left edge, x = 0, and sits at y = interval * i.
     */
    private void drawSmallIndicator(Canvas canvas, int i) {
        canvas.drawLine(0, mIndicatorInterval * i, mShortIndicatorWidth, mIndicatorInterval * i, mIndicatorPaint);
    }

    private void drawLongIndicator(Canvas canvas, int i) {
        canvas.drawLine(0, mIndicatorInterval * i, mLongIndicatorWidth, mIndicatorInterval * i, mLongIndicatorPaint);
    }

    /**
     * Labels are drawn centered, so the x passed in is the middle of the text.
     */
    private void drawValueText(Canvas canvas, int i) {
        // The line height is measured on the first label and kept until the text size changes.
        if (mTextHeight == 0F) {
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mTextHeight = fontMetrics.descent - fontMetrics.ascent;
        }
        // x sits 3.5 text sizes past the long tick, for example 60 + 36 * 3.5 = 186; the baseline
        // drops a quarter of the line height below the tick so the text lines up near it.
        canvas.drawText(mMinValue + i + " " + mUnit,
                mLongIndicatorWidth + (float) (mTextPaint.getTextSize() * 3.5), i * mIndicatorInterval + mTextHeight / 4, mTextPaint);
    }
}
