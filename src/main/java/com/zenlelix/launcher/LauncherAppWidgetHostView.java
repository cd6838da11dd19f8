package com.zenlelix.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * The view of another app's widget on the desktop.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
