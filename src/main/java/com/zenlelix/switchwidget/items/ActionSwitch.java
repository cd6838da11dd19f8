package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Intent;

/** Asks the launcher for one of its actions, by broadcast. */
public final class ActionSwitch extends IntentSwitch {

    public ActionSwitch(Activity activity, int titleRes, int iconRes, Intent intent) {
        super(activity, titleRes, iconRes, intent);
    }

    @Override
    public void activate() {
        getContext().sendBroadcast(intent);
    }
}
