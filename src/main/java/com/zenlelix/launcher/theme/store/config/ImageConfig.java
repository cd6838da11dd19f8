package com.zenlelix.launcher.theme.store.config;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size in pixels, which the wallpaper screens scale their images to. */
public final class ImageConfig {
    public static int maxWidth;
    public static int maxHeight;
    /** The screen's pixel count: under a million the viewer scales by whole factors itself. */
    public static int sizeLimit;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
        sizeLimit = maxWidth * maxHeight;
    }
}
