package com.zenlelix.launcher.theme.bitmap;

import android.graphics.Bitmap;

/**
 * Abstract source of a Bitmap; each subclass decides where the bitmap comes from.
 */
public abstract class BitmapProvider {
    /**
     * Get a {@link Bitmap} instance from this provider
     */
    public abstract Bitmap getBitmap();
}
