package com.zenlelix.launcher;

import android.graphics.Rect;

/**
 * A view that takes the window insets itself.
 */
interface InsetAware {
    void applyInsets(Rect insets);
}
