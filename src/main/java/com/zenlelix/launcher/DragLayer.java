package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The launcher's root view: the desktop, and what is shown above it; while an item is dragged it
 * takes the touches and hands them to the drag controller. A child whose layout params
 * ask for a custom position is laid out at their x and y.
 */
public class DragLayer extends FrameLayout {
    /** The dropped item's picture while it flies to its place. */
    DragItem dropView;
    /** The frame that resizes a widget, while one shows. */
    ResizeFrame resizeFrame;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DragController dragController() {
        return Launcher.instance == null ? null : Launcher.getDragController();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch outside the resize frame takes the frame away.
        Rect frame = new Rect();
        if (resizeFrame != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getViewBounds(resizeFrame, frame);
            if (!frame.contains((int) ev.getX(), (int) ev.getY())) {
                removeResizeFrame();
            }
        }
        DragController controller = dragController();
        return controller != null && controller.isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DragController controller = dragController();
        if (controller != null && controller.isDragging()) {
            return controller.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    void addResizeFrame(LauncherAppWidgetHostView widget, CellLayout layout) {
        showResizeFrame(widget, layout);
    }

    void addItemResizeFrame(ResizableItemView widget, CellLayout layout) {
        showResizeFrame((View) widget, layout);
    }

    /** Puts a resize frame over the widget, a desktop page's child. */
    private void showResizeFrame(View widget, CellLayout layout) {
        removeResizeFrame();
        Rect bounds = new Rect();
        getViewBounds(widget, bounds);
        resizeFrame = new ResizeFrame(getContext(), widget, layout);
        LayoutParams lp = new LayoutParams(bounds.width(), bounds.height());
        lp.customPosition = true;
        lp.x = bounds.left;
        lp.y = bounds.top;
        addView(resizeFrame, lp);
    }

    void removeResizeFrame() {
        if (resizeFrame != null) {
            removeView(resizeFrame);
            resizeFrame = null;
        }
    }

    /** The view's bounds in this layer's coordinates. */
    void getViewBounds(View v, Rect r) {
        int x = 0;
        int y = 0;
        for (View view = v; view != this; ) {
            x += view.getLeft() + (int) view.getTranslationX();
            y += view.getTop() + (int) view.getTranslationY();
            view = (View) view.getParent();
            x -= view.getScrollX();
            y -= view.getScrollY();
        }
        r.set(x, y, x + v.getWidth(), y + v.getHeight());
    }

    /**
     * Moves the dropped item's picture from one place to another while it fades to finalAlpha and
     * scales to finalScaleX/Y, then takes it off and runs onComplete.
     */
    void animateToPosition(final DragItem view, final Rect from, final Rect to, final float finalAlpha,
            final float finalScaleX, final float finalScaleY, int duration, final Interpolator motionInterpolator,
            final Interpolator alphaInterpolator, final Runnable onComplete, int animationEndStyle, View anchorView) {
        dropView = view;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            float t = a.getAnimatedFraction();
            float m = motionInterpolator.getInterpolation(t);
            view.setTranslationX(from.left + (to.left - from.left) * m - view.getLeft());
            view.setTranslationY(from.top + (to.top - from.top) * m - view.getTop());
            view.setScaleX(1f + (finalScaleX - 1f) * m);
            view.setScaleY(1f + (finalScaleY - 1f) * m);
            view.setAlpha(1f + (finalAlpha - 1f) * alphaInterpolator.getInterpolation(t));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
                if (dropView == view) {
                    dropView = null;
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).customPosition) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int x;
        public int y;
        /** Whether x and y place the child, instead of the frame's gravity. */
        public boolean customPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
