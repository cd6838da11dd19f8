package com.zenlelix.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An icon with its title below it, in the hidden-apps viewer.
 */
public class AppIconView extends TextView {

    public AppIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(12);
    }
}
