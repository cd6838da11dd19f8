package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Intent;

/** Runs one of the launcher's tools, a service operation. */
public final class ToolSwitch extends IntentSwitch {

    public ToolSwitch(Activity activity, int titleRes, int iconRes, Intent intent) {
        super(activity, titleRes, iconRes, intent);
    }

    @Override
    public void activate() {
        getContext().startService(intent);
    }
}
