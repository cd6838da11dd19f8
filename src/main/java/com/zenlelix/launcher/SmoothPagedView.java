/*
 * A PagedView subclass that can replace the default paging with its own timing: a Scroller driven
 * by an overshooting TensionInterpolator, page animations that lengthen with the number of pages
 * crossed, and exponential smoothing toward the touch position while dragging. Every override
 * checks scrollMode and hands off to PagedView when it is 1. setupScroller sets it to 1 and
 * returns before building the custom scroller, so after it runs the overrides delegate unless
 * scrollMode is changed.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends PagedView {

    private float maxVelocity;
    private float flingFactor;
    private Interpolator scrollInterpolator;
    /**
     * Negative, about -0.0556 seconds; exp(deltaTime / scrollDecay) is exactly 0.75 when deltaTime
     * is 0.016 s.
     */
    private static final float scrollDecay = (float) (0.016d / Math.log(0.75d));
    // 1 delegates to the default PagedView scrolling; any other value uses the smoothed scrolling here
    int scrollMode;

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.usePagingTouchSlop = false;
        this.deferScrollUpdate = this.scrollMode != 1;
    }

    @Override
    protected final void setupScroller() {
        super.setupScroller();
        this.scrollMode = 1;
        if (this.scrollMode == 1) {
            return;
        }
        this.maxVelocity = 2500.0f;
        this.flingFactor = 0.4f;
        this.scrollInterpolator = new TensionInterpolator();
        this.scroller = new Scroller(getContext(), this.scrollInterpolator);
    }

    @Override
    protected final void snapToCurrentPage() {
        if (this.scrollMode == 1) {
            super.snapToCurrentPage();
        } else {
            snapToPage(getPageNearestToCenterOfScreen(), 0);
        }
    }

    @Override
    protected final void snapToPage(int whichPage, int duration) {
        if (this.scrollMode == 1) {
            super.snapToPage(whichPage, duration);
        } else {
            animateToPage(whichPage, true);
        }
    }

    private void animateToPage(int whichPage, boolean animate) {
        // The target is clamped to the existing pages, and pageDelta is at least 1. For example,
        // going from page 0 to 3 gives duration 400 ms, then 100 more from the else branch below,
        // for 500 ms.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int pageDelta = Math.max(1, Math.abs(whichPage - this.currentPage));
        int scrollOffset = getScrollForPage(whichPage) - this.unboundedScrollX;
        int duration = (pageDelta + 1) * 100;
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        // Animated moves overshoot less when more pages are crossed; non-animated moves use zero
        // tension, a plain cubic ease-out.
        if (animate) {
            ((TensionInterpolator) this.scrollInterpolator).setTensionForPages(pageDelta);
        } else {
            ((TensionInterpolator) this.scrollInterpolator).resetTension();
        }
        int velocity = Math.abs(0);
        if (velocity > 0) {
            duration += (duration / (velocity / this.maxVelocity)) * this.flingFactor;
        } else {
            duration += 100;
        }
        scrollToPage(whichPage, scrollOffset, duration);
    }

    @Override
    protected final void setCurrentPage(int currentPage) {
        if (this.scrollMode == 1) {
            super.setCurrentPage(currentPage);
        } else {
            // In smooth mode changing the page scrolls to it with zero tension instead of jumping.
            animateToPage(currentPage, false);
        }
    }

    @Override
    public void computeScroll() {
        if (this.scrollMode == 1) {
            super.computeScroll();
        } else if (!this.computeScrollHelper() && this.touchState == TOUCH_STATE_SCROLLING) {
            // Moves the scroll position a fraction k of the remaining distance to touchX. With a
            // 16 ms gap since smoothingTime, k is 0.75.
            float now = System.nanoTime() / 1.0E9f;
            float deltaTime = now - this.smoothingTime;
            float k = (float) Math.exp(deltaTime / scrollDecay);
            float leftDelta = this.touchX - this.unboundedScrollX;
            scrollTo(Math.round((this.unboundedScrollX + (leftDelta * k))), this.getScrollY());
            this.smoothingTime = now;
            // Redraws keep coming while the scroll is more than one pixel from the touch position;
            // within one pixel the smoothing stops.
            if (leftDelta > 1.0f || leftDelta < -1.0f) {
                this.invalidate();
            }
        }
    }

    /**
     * Computes u²((T + 1)u + T) + 1 with u = t - 1, which gives 0 at t = 0 and 1 at t = 1 and
     * overshoots in between when T is above 0. At T = 0 it is (t - 1)³ + 1.
     */
    public static final class TensionInterpolator implements Interpolator {
        private float tension = 1.3f;

        public final void setTensionForPages(int pages) {
            // For example, 2 pages give a tension of 0.65; zero or negative counts keep the
            // default 1.3.
            tension = pages > 0 ? 1.3f / pages : 1.3f;
        }

        public final void resetTension() {
            tension = 0.0f;
        }

        @Override
        public final float getInterpolation(float t) {
            t -= 1.0f;
            return (t * t) * ((this.tension + 1.0f) * t + this.tension) + 1.0f;
        }
    }
}
