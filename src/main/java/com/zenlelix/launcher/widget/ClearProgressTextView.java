/*
 * Shows a whole-number percentage as text; setProgress(42) shows "42%", and values are not
 * clamped, so 130 shows "130%".
 */
package com.zenlelix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The boost widget's percentage, as "N%".
 */
public class ClearProgressTextView extends TextView {

    public ClearProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        setText(percent + "%");
    }
}
