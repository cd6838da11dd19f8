package com.zenlelix.launcher.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An app icon bitmap drawn at the density of the given resources.
 */
public class IconDrawable extends BitmapDrawable {

    public IconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
