package com.zenlelix.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A built-in widget of the desktop (an itemType 5 row): a view the launcher makes itself, with no
 * app widget host behind it. A finger held on its content long-presses the widget, whose quick
 * menu opens; the content then gets a cancel instead of its tap.
 */
public class BaseWidget extends FrameLayout implements ResizableItemView {
    private boolean longPressed;
    // A widget that takes the touch itself (no content took it) is pressed and long-presses on its own.
    private final Runnable checkLongPress = () -> longPressed = !isPressed() && performLongClick();

    public BaseWidget(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            postDelayed(checkLongPress, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            removeCallbacks(checkLongPress);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return longPressed;
    }
}
