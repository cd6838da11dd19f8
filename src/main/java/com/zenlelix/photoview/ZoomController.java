package com.zenlelix.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoom of a PhotoView: the picture fits the view at scale 1; pinching scales it between the
 * minimum and maximum scale, a double tap cycles minimum, medium, maximum (TapGestureListener), a
 * drag moves a zoomed picture, which always covers the view where it is large enough.
 */
public final class ZoomController extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private PhotoTapMarker onPhotoMarkerListener;
    private PhotoTapMarker onPhotoTapListener;

    ZoomController(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), this);
        gestureDetector.setOnDoubleTapListener(new TapGestureListener(this));
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public PhotoTapMarker getOnPhotoMarkerListener() {
        return onPhotoMarkerListener;
    }

    public PhotoTapMarker getOnPhotoTapListener() {
        return onPhotoTapListener;
    }

    /** The picture's bounds in the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /** Scales the picture to scale, keeping the point focalX, focalY of the view in place. */
    public void setScale(float scale, float focalX, float focalY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        apply();
    }

    boolean onTouch(MotionEvent event) {
        // Two fingers, or a zoomed picture, keep the touch from the pager until a drag reaches the edge (onScroll).
        imageView.getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScale() > MINIMUM_SCALE);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Fits a new picture, or the picture to a new view size, at scale 1. */
    void update() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || imageView.getWidth() == 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        apply();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, getScale() * detector.getScaleFactor()));
        setScale(scale, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        suppMatrix.postTranslate(-distanceX, -distanceY);
        apply();
        RectF rect = getDisplayRect();
        if (second.getPointerCount() == 1 && rect != null
                && (distanceX < 0 ? rect.left > -1 : rect.right < imageView.getWidth() + 1)) {
            imageView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    /** Applies the zoom, moved back so that the picture covers the view, or is centred where smaller. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(bound(rect.left, rect.right, imageView.getWidth()),
                    bound(rect.top, rect.bottom, imageView.getHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float bound(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
