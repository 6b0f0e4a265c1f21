/*
 * Layers two full-size figure images beneath a ViewPager and, optionally, a translucent cover,
 * then slides the figures horizontally in step with the pager's scroll using an eased offset.
 * Every pager callback is forwarded to viewPagerListener, which has no null check, so it must be
 * set before the pager scrolls. The XML attributes set type and enableCover before init runs, so
 * the cover is created only when enableCover was true at that point. setAdapter hands type to the
 * adapter and installs it, and the scroll callback then asks that adapter for each figure's
 * drawable. onLayout places the figures only once; after that, only their X positions change.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import io.workout.fitnessapp.R;

public class IntroPage extends ViewGroup {
    public static final String INTRO_PAGE_TYPE = "intro_page_type";

    public interface PageChangeListener {
        void onPageChange(int index);
    }

    public ViewPager viewPager;
    public ImageView figure1;
    public ImageView figure2;

    /**
     * Pixel gap above both figures, chosen in init from the screen's aspect ratio; onMeasure
     * subtracts it from the figure height and onLayout uses it as their top edge.
     */
    private int figureTopOffset;
    /**
     * Taken from the XML attribute; setAdapter passes it to the adapter, which puts it into the
     * logo page's arguments.
     */
    private int type;
    public ViewPager.OnPageChangeListener viewPagerListener;
    public PageChangeListener pageChangeListener;
    public IntroPageAdapter adapter;
    public View cover;
    public boolean enableCover;
    /**
     * Limits figure placement to the first layout pass; later passes would otherwise reset the X
     * offsets set while scrolling.
     */
    private boolean figuresLaidOut;
    /**
     * Decoded once and reused whenever a figure's drawable equals intropage_group_grey, instead of
     * loading it through setImageResource on every scroll callback.
     */
    public Bitmap groupImage;
    /**
     * Together with lastPosition, this holds the previous callback's values; the sign of
     * positionOffsetPixels minus lastOffset gives the drag direction.
     */
    public int lastOffset;
    public int lastPosition;
    /**
     * Fixed for the length of one page transition and chosen anew at the start of the next.
     */
    public Interpolator currentInterpolator;

    public void setViewPagerListener(ViewPager.OnPageChangeListener viewPagerListener) {
        this.viewPagerListener = viewPagerListener;
    }

    /**
     * Last scrolled position; setAdapter resets it, and onLayout uses its parity to decide which
     * figure starts on screen.
     */
    public int index = 0;

    /**
     * Without attributes, type stays 0 and enableCover stays false, so no cover view is created.
     */
    public IntroPage(Context context) {
        super(context);
        init(context);
    }

    public IntroPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(context, attrs);
        init(context);
    }

    public IntroPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttr(context, attrs);
        init(context);
    }

    public IntroPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttr(context, attrs);
        init(context);
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IntroPage, 0, 0);
        try {
            // type defaults to 0 and enableCover to false.
            type = attributes.getInteger(R.styleable.IntroPage_type, 0);
            enableCover = attributes.getBoolean(R.styleable.IntroPage_enableCover, false);
        } finally {
            attributes.recycle();
        }
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        // The pager's fragment adapter needs a view id to host its pages.
        viewPager.setId(View.generateViewId());
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Height divided by width; for example, 2340 by 1080 gives about 2.17, which is above the
        // threshold and selects the ultra-long offset, while 1920 by 1080 gives about 1.78 and
        // selects the standard one.
        float ratio = (float) getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().widthPixels;

        if (ratio > 1.8777778f)
            figureTopOffset = getResources().getDimensionPixelSize(R.dimen.sw_launch_tour_figure_top_offset_ultra_long_screen);
        else
            figureTopOffset = getResources().getDimensionPixelSize(R.dimen.sw_launch_tour_figure_top_offset_new);

        groupImage = BitmapFactory.decodeResource(getResources(), R.drawable.intropage_group_grey);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called with no null check, so setViewPagerListener must come before the first
                // scroll event.
                viewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // Scrolling onto position 4 sends the pager straight back to 3, so the fifth
                // adapter page never stays selected.
                if (position == 4)
                    viewPager.setCurrentItem(3);

                index = position;

                if (pageChangeListener != null) {
                    pageChangeListener.onPageChange(position);
                }

                // Shows the cover once scrolling has started, which brings it back if it was
                // hidden elsewhere.
                if (enableCover) {
                    cover.setVisibility(View.VISIBLE);
                }

                int figure1Res;
                int figure2Res;

                // On even positions figure1 holds the current page's art and figure2 the next
                // page's; on odd positions the roles swap, so the view on screen alternates from
                // one page to the next.
                if (position % 2 == 0) {

                    // When the offset has grown since the last callback, the current figure is
                    // placed at 0 and the next one a full width to the right; otherwise one figure
                    // sits at 0 and the other a full width to its left.
                    if (positionOffsetPixels - lastOffset > 0) {
                        figure1.setX(0);
                        figure2.setX(figure2.getMeasuredWidth());

                    } else {
                        figure2.setX(0);
                        figure1.setX((-figure2.getMeasuredWidth()));
                    }

                    figure1Res = adapter.getFigure(position);
                    figure2Res = adapter.getFigure(position + 1);


                } else {


                    if (positionOffsetPixels - lastOffset > 0) {
                        figure2.setX(0);
                        figure1.setX(figure2.getMeasuredWidth());


                    } else {
                        figure1.setX(0);
                        figure2.setX((-figure2.getMeasuredWidth()));
                    }

                    figure1Res = adapter.getFigure(position + 1);
                    figure2Res = adapter.getFigure(position);
                }

                // Compares against the shared resource id so that the cached bitmap is used in
                // place of a fresh decode.
                if(figure1Res == R.drawable.intropage_group_grey) {
                    figure1.setImageBitmap(groupImage);
                }else {
                    figure1.setImageResource(figure1Res);
                }

                if(figure2Res == R.drawable.intropage_group_grey) {
                    figure2.setImageBitmap(groupImage);
                }else {
                    figure2.setImageResource(figure2Res);
                }

                // The interpolator is chosen only when a gesture starts (lastOffset 0) or when the
                // position changes. When dragging back from page 2, position reports 1 while the
                // current item is still 2, which selects the accelerating curve.
                if (lastOffset == 0 || position != lastPosition) {
                    if (viewPager.getCurrentItem() > position)
                        // Backward
                        currentInterpolator = new AccelerateInterpolator();
                    else {
                        // Forward
                        currentInterpolator = new DecelerateInterpolator();
                    }
                }

                // Converts the scroll fraction into a figure shift. For example, with a width of
                // 1080 and an offset of 540 the fraction is 0.5; the decelerate curve maps that to
                // 0.75 for a delta of 810, and the accelerate curve maps it to 0.25 for a delta of
                // 270.
                float delta = figure1.getMeasuredWidth() * currentInterpolator.getInterpolation((float) positionOffsetPixels * 1 / getMeasuredWidth());

                if (positionOffsetPixels - lastOffset > 0) {

                    // Whichever figure is further left moves to -delta, and the other trails
                    // exactly one width to its right, so the pair moves as one continuous strip.
                    if (figure1.getX() < figure2.getX()) {
                        figure1.setX(-delta);
                        figure2.setX((figure2.getMeasuredWidth() - delta));

                    } else {
                        figure2.setX(-delta);
                        figure1.setX(figure2.getMeasuredWidth() - delta);
                    }

                } else {

                    if (figure1.getX() < figure2.getX()) {
                        figure2.setX((figure1.getMeasuredWidth() - delta));
                        figure1.setX(-delta);
                    } else {
                        figure1.setX((figure1.getMeasuredWidth() - delta));
                        figure2.setX(-delta);
                    }
                }

                // Stored only after all positioning, because the direction tests above compare
                // against the previous callback's values.
                lastOffset = positionOffsetPixels;
                lastPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPagerListener.onPageScrollStateChanged(state);
            }
        });

        // Each view is added at index 0 and so drawn beneath the views added before it; the final
        // order from bottom to top is figure2, figure1, cover, viewPager, which puts the pager's
        // pages over the figures. addViewInLayout adds them without requesting a new layout during
        // construction.
        addViewInLayout(viewPager, 0, matchParentParams, true);

        if (enableCover) {
            cover = new View(getContext());
            // The 0x66 alpha makes this white about 40 percent opaque.
            cover.setBackgroundColor(Color.parseColor("#66ffffff"));
            addViewInLayout(cover, 0, matchParentParams, true);
        }

        // Horizontal centering crops wide art evenly from both sides while keeping it aligned to
        // the top.
        figure1 = new TopCropImageView(getContext());
        ((TopCropImageView) figure1).centerImageHorizontally(true);
        figure2 = new TopCropImageView(getContext());
        ((TopCropImageView) figure2).centerImageHorizontally(true);

        figure1.setLayoutParams(matchParentParams);
        figure1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addViewInLayout(figure1, 0, matchParentParams, true);

        figure2.setLayoutParams(matchParentParams);
        figure2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addViewInLayout(figure2, 0, matchParentParams, true);
    }

    public void setAdapter(IntroPageAdapter adapter) {
        // Resetting to 0 makes the first layout use the even-position arrangement, with figure1 on
        // screen.
        index = 0;
        // Must come before the pager's adapter is set, because the pager may ask for the logo page
        // right away.
        adapter.setType(type);
        viewPager.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes this view from the incoming specs first, since every child spec below is derived
        // from the resulting measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        viewPager.measure(childWidthMeasureSpec, childheightMeasureSpec);
        if(enableCover)
            cover.measure(childWidthMeasureSpec, childheightMeasureSpec);

        int offset = figureTopOffset;
        // Figures take the full width and the height minus the top offset; for example, a height
        // of 1920 with an offset of 300 gives figures 1620 tall.
        figure1.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + 0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - offset, MeasureSpec.EXACTLY));
        figure2.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + 0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - offset, MeasureSpec.EXACTLY));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pager and cover are placed at the origin at their measured size; the l, t, r and b
        // arguments are not used.
        viewPager.layout(0, 0, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
        if(enableCover)
            cover.layout(0, 0, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());

        if (!figuresLaidOut) {
            figuresLaidOut = true;

            // Uses the same parity rule as the scroll callback. With an even index, figure1 is
            // laid out at 0 and figure2 one width to the right. setX then gives a translation of 0
            // relative to each figure's laid-out left edge.
            if(index % 2 == 0) {
                // Init Axis Properly in 0,1
                int topPadding = figureTopOffset;

                figure2.layout(figure1.getMeasuredWidth(), topPadding, figure1.getMeasuredWidth()*2, figure1.getMeasuredHeight() + topPadding);
                figure2.setX(figure2.getMeasuredWidth());

                figure1.layout(0, topPadding, figure1.getMeasuredWidth(), figure1.getMeasuredHeight() + topPadding);
                figure1.setX(0);
            }else {
                // Init Axis Properly in 0,1
                int topPadding = figureTopOffset;

                figure1.layout(figure1.getMeasuredWidth(), topPadding, figure1.getMeasuredWidth()*2, figure1.getMeasuredHeight() + topPadding);
                figure1.setX(figure1.getMeasuredWidth());

                figure2.layout(0, topPadding, figure1.getMeasuredWidth(), figure1.getMeasuredHeight() + topPadding);
                figure2.setX(0);
            }
        }
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public int getSelectedPage() {
        // Reads the pager directly, which can differ from index, because index tracks the last
        // scrolled position.
        return viewPager.getCurrentItem();
    }

    public void setSelectedPage(int index) {
        // Moving the pager triggers onPageScrolled, which updates index, the figures and the
        // listeners.
        this.viewPager.setCurrentItem(index);
    }
}
