package com.zenlelix.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A built-in widget of the desktop (an itemType 5 row): a view the launcher makes itself, with no
 * app widget host behind it.
 */
public class BaseWidget extends FrameLayout implements ResizableItemView {

    public BaseWidget(Context context) {
        super(context);
    }
}
