/*
 * Handles confirmed single taps and double taps on a photo through the zoom controller. A double
 * tap steps the scale from below medium to medium, from medium to maximum, and from maximum back
 * to minimum, centred on the tap.
 */
package com.zenlelix.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles single and double taps on a photo; a double tap cycles through the zoom scales.
 */
public final class TapGestureListener
        implements GestureDetector.OnDoubleTapListener {

    private ZoomController zoomController;

    public TapGestureListener(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean handled = false;
        if (zoomController != null) {
            zoomController.getImageView();

            // Check to see if the user tapped on a marker.
            if (zoomController.getOnPhotoMarkerListener() != null) {
                final RectF displayRect = zoomController.getDisplayRect();
                // A single tap counts as handled only when a marker listener is set and the tap
                // lands inside the display rectangle; a null rectangle counts as a miss, and the
                // method then returns false.
                if (null != displayRect && displayRect.contains(e.getX(), e.getY())) {
                    zoomController.getOnPhotoMarkerListener();
                    return true;
                }
            }

            if (zoomController.getOnPhotoTapListener() != null) {
                // Tap was outside the marker area
                zoomController.getOnPhotoTapListener();
            }

        }

        return handled;
    }


    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (zoomController == null) {
            return false;
        }

        try {
            float scale = zoomController.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example with minimum 1, medium 1.75 and maximum 3: a scale of 1 goes to 1.75, 1.75
            // goes to 3, and 3 goes back to 1.
            if (scale < zoomController.getMediumScale()) {
                zoomController.setScale(zoomController.getMediumScale(), x, y);
            } else if (scale >= zoomController.getMediumScale() && scale < zoomController.getMaximumScale()) {
                zoomController.setScale(zoomController.getMaximumScale(), x, y);
            } else {
                zoomController.setScale(zoomController.getMinimumScale(), x, y);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // The double tap is reported as handled even when the scale change throws the caught
        // exception.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }
}
