/*
 * Ties a ZoomController to the view: the constructor creates it, it refits the picture when the
 * drawable or view size changes, and it handles every touch.
 */
package com.zenlelix.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView whose picture fits the view and can be zoomed (pinch, double tap) and moved. */
public class PhotoView extends ImageView {
    private ZoomController controller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX lets the matrix that the controller passes to setImageMatrix position and scale
        // the picture.
        setScaleType(ScaleType.MATRIX);
        controller = new ZoomController(this);
    }

    public ZoomController getController() {
        return controller;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may call this before controller is assigned, so that call
        // skips the refit.
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controller.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouch(event);
    }
}
