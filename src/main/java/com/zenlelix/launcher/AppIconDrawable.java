package com.zenlelix.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An app's icon bitmap as a drawable, at the bitmap's size.
 */
public class AppIconDrawable extends BitmapDrawable {

    public AppIconDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
