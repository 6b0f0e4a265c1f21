/*
 * Scales its drawable to fill the view in both directions, anchored at the top-left, by building
 * its own image matrix under the MATRIX scale type. The matrix is rebuilt when the image, the
 * frame or the layout changes. centerImage(true) switches to the stock CENTER_CROP and skips the
 * custom matrix. centerImageHorizontally also shifts a wider image left so it is cropped evenly
 * from both sides.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    private boolean centerImage;
    private boolean centerImageHorizontally = false;

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.recomputeImgMatrix();
    }

    /**
     * Rebuilds from the measured size, which is already known before the new frame is applied.
     */
    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        this.recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // Calls super directly to set MATRIX, since the custom matrix only takes effect in that
        // mode.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.recomputeImgMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.recomputeImgMatrix();
    }

    public void centerImageHorizontally(boolean val) {
        this.centerImageHorizontally = val;
    }

    public void centerImage(boolean value) {
        this.centerImage = value;
        if (value)
            super.setScaleType(ScaleType.CENTER_CROP);
        else {
            super.setScaleType(ScaleType.MATRIX);
            // Switching back to MATRIX needs an immediate rebuild, because no matrix was kept
            // while CENTER_CROP was active.
            this.recomputeImgMatrix();
        }
    }

    private void recomputeImgMatrix() {
        // In centered mode the stock CENTER_CROP handles scaling, so no matrix is built.
        if (!this.centerImage) {
            final Drawable d = this.getDrawable();
            if (d != null) {
                final Matrix matrix = this.getImageMatrix();

                final int viewWidth = this.getMeasuredWidth();
                final int viewHeight = this.getMeasuredHeight();
                final int drawableWidth = d.getIntrinsicWidth();
                final int drawableHeight = d.getIntrinsicHeight();

                float scaleFactor;

                // Compares aspect ratios by cross-multiplying. A relatively wider drawable is
                // scaled to the view's height, and otherwise to its width, so both dimensions
                // cover the view. For example, a 1000 by 500 drawable in a 500 by 500 view gives a
                // scale of 1 and 500 pixels of overflow on the right.
                if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
                    scaleFactor = (float) viewHeight / (float) drawableHeight;
                } else {
                    scaleFactor = (float) viewWidth / (float) drawableWidth;
                }

                matrix.setScale(scaleFactor, scaleFactor);
                if (this.centerImageHorizontally) {

                    float scaledWdth = drawableWidth * scaleFactor;
                    // Half the overflow; in the 1000 by 500 example this is 250, so the image
                    // shifts 250 pixels left and 250 are cropped from each side.
                    float centeringOffset = (scaledWdth - viewWidth) / 2f;
                    // With no overflow, nothing needs centering and the image stays at the left
                    // edge.
                    if (scaledWdth > viewWidth)
                        matrix.postTranslate(-centeringOffset, 0f);
                }

                this.setImageMatrix(matrix);
            }
        }
    }
}
