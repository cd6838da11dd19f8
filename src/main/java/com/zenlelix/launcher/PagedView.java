/*
 * Lays its children out side by side, one per page, each a page width plus pageSpacing apart, and
 * scrolls between them. A drag moves the view through scrollBy; on release snapToPage starts the
 * Scroller, and computeScroll steps it each frame through scrollTo until it reaches
 * getScrollForPage of the target. unboundedScrollX keeps the requested x even before the first or
 * past the last page, while the view's real scroll is clamped to that range; page choice and snap
 * distances are worked from the unbounded value. Subclasses build pages in createPageViews, fill
 * them in populatePage and hear of page changes through onPageSwitched.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A row of full-size pages that a horizontal swipe moves through, one page at a time.
 */
public abstract class PagedView extends ViewGroup {
    /**
     * Snap animation length in milliseconds, used when no duration is given.
     */
    private static final int PAGE_SNAP_DURATION = 550;
    private static final int TOUCH_STATE_REST = 0;
    static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * When true, onInterceptTouchEvent waits for the paging touch slop before taking a drag; when
     * false, for the ordinary touch slop.
     */
    boolean usePagingTouchSlop = true;
    boolean deferScrollUpdate;
    Scroller scroller;
    /** The page shown, or the one a running snap is heading for. */
    int currentPage;
    /**
     * The last x handed to scrollTo before clamping; it may be negative or past the last page
     * while a drag overscrolls.
     */
    int unboundedScrollX;
    int touchState = TOUCH_STATE_REST;
    /**
     * Set in scrollTo to the requested x and to the time of that call in seconds.
     */
    float touchX;
    float smoothingTime;
    int pageSpacing;

    private float downX;
    private float lastMotionX;
    private final int touchSlop;
    private final int pagingTouchSlop;
    private final int flingVelocity;
    private VelocityTracker velocityTracker;
    private boolean firstLayout = true;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        // Fling threshold of 500 dp per second in pixels, matching computeCurrentVelocity(1000),
        // which gives pixels per second; at density 2 it is 1000 px/s.
        flingVelocity = (int) (500 * getResources().getDisplayMetrics().density);
        setupScroller();
    }

    protected void setupScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /** Builds the page views; the pickers that page through apps make theirs here. */
    public void createPageViews() {
    }

    /** Fills one page with its content. */
    public void populatePage(int page) {
    }

    /** Rebuilds the pages. */
    void invalidatePages() {
        createPageViews();
        // Keeps currentPage in range after the rebuild; with no pages min gives -1 and max lifts
        // it to 0.
        currentPage = Math.max(0, Math.min(currentPage, getChildCount() - 1));
        requestLayout();
    }

    /** Fills every page. */
    void loadCurrentPages() {
        for (int i = 0; i < getChildCount(); i++) {
            populatePage(i);
        }
    }

    public void setPageSpacing(int spacing) {
        pageSpacing = spacing;
        requestLayout();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    /** Called when the page that is shown, or is being snapped to, changes. */
    protected void onPageSwitched() {
    }

    private int getPageWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getScrollForPage(int page) {
        // Example: page width 1000 and spacing 20 put page 2 at 2040.
        return page * (getPageWidth() + pageSpacing);
    }

    int getPageNearestToCenterOfScreen() {
        int stride = getPageWidth() + pageSpacing;
        // Rounds to the nearest stride, so 1530 over a 1020 stride is 1.5 and gives page 2, while
        // -150 gives 0; a zero or negative stride returns 0 instead of dividing by it.
        int page = stride <= 0 ? 0 : Math.round((float) unboundedScrollX / stride);
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int pageWidth = width - getPaddingLeft() - getPaddingRight();
        int pageHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a WRAP_CONTENT side is measured AT_MOST; any other value, fixed or
            // MATCH_PARENT, is forced to exactly the page size.
            child.measure(MeasureSpec.makeMeasureSpec(pageWidth, lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pageHeight, lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child narrower than the page is centred in its slot.
            int left = x + (getPageWidth() - child.getMeasuredWidth()) / 2;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += getPageWidth() + pageSpacing;
        }
        // On the first layout or a size change the scroll jumps, with no animation, to the current
        // page, since the old offset no longer lines up with the new page positions.
        if (firstLayout || changed) {
            firstLayout = false;
            scroller.forceFinished(true);
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        unboundedScrollX = x;
        // The real scroll stays between the first and last page; with no children the maximum is
        // 0.
        int max = getScrollForPage(Math.max(0, getChildCount() - 1));
        super.scrollTo(Math.max(0, Math.min(x, max)), y);
        touchX = x;
        smoothingTime = System.nanoTime() / 1.0E9f;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Adds to the unbounded x rather than the clamped one, so a drag past an edge accumulates
        // and has to be undone before the pages move back.
        scrollTo(unboundedScrollX + x, getScrollY() + y);
    }

    /** Moves the scroller on; true while it is still moving. */
    boolean computeScrollHelper() {
        // computeScrollOffset advances the animation by elapsed time; each step goes through
        // scrollTo so unboundedScrollX follows the scroller.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    void snapToPage(int page) {
        snapToPage(page, PAGE_SNAP_DURATION);
    }

    protected void snapToPage(int page, int duration) {
        // Clamping means a fling before page 0 or past the last page snaps back to the edge page;
        // the delta is taken from the unbounded x so an overscroll is animated back too.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollToPage(page, getScrollForPage(page) - unboundedScrollX, duration);
    }

    protected void snapToCurrentPage() {
        snapToPage(currentPage);
    }

    void scrollToPage(int page, int delta, int duration) {
        boolean switched = page != currentPage;
        currentPage = page;
        // A snap still running is stopped so the new one starts from the present position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(unboundedScrollX, 0, delta, 0, duration);
        invalidate();
        // Listeners hear only of real page changes here, whereas setCurrentPage always calls
        // onPageSwitched.
        if (switched) {
            onPageSwitched();
        }
    }

    /**
     * Jumps straight to the clamped page with no animation.
     */
    protected void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getScrollForPage(currentPage), 0);
        invalidate();
        onPageSwitched();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastMotionX = ev.getX();
                // A touch landing while a snap still runs is taken at once, so the pages can be
                // caught mid-motion.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastMotionX is reset where the slop is crossed so the first scroll step starts
                // there and the page does not jump by the slop distance.
                if (Math.abs(ev.getX() - downX) > (usePagingTouchSlop ? pagingTouchSlop : touchSlop)) {
                    touchState = TOUCH_STATE_SCROLLING;
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return touchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained on the first event of a gesture and recycled in endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // When the touch reached here without interception, the ordinary touch slop starts
                // the drag.
                if (touchState != TOUCH_STATE_SCROLLING && Math.abs(ev.getX() - downX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A finger moving left gives a positive delta, scrolling toward later pages.
                    scrollBy((int) (lastMotionX - ev.getX()), 0);
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getXVelocity();
                    float moved = ev.getX() - downX;
                    // Example: with a page width of 1000, a drag over 400 px counts as far; 450 px
                    // to the left (moved -450) goes to the next page, and 100 px slowly goes to
                    // the nearest page.
                    boolean far = Math.abs(moved) > getPageWidth() * 0.4f;
                    // Direction comes from the drag distance, not the velocity sign; currentPage -
                    // 1 below 0 is clamped by snapToPage.
                    if ((far || Math.abs(velocity) > flingVelocity) && moved > 0) {
                        snapToPage(currentPage - 1);
                    } else if ((far || Math.abs(velocity) > flingVelocity) && moved < 0) {
                        snapToPage(currentPage + 1);
                    } else {
                        snapToPage(getPageNearestToCenterOfScreen());
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // A cancelled drag returns to currentPage rather than choosing by distance or
                    // speed.
                    snapToCurrentPage();
                }
                endTouch();
                break;
        }
        // Always consumes, so the later events of the gesture keep arriving here.
        return true;
    }

    private void endTouch() {
        touchState = TOUCH_STATE_REST;
        // Released on each up or cancel; the next event obtains a fresh tracker.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the page.
        return new PageLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public static class PageLayoutParams extends ViewGroup.LayoutParams {
        public PageLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
