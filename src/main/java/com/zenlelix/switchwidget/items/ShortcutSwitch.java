/*
 * A stateless switch whose tap starts its intent as an activity, from the context of the activity
 * it was made with.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.zenlelix.launcher.R;

/** Opens a screen. */
public final class ShortcutSwitch extends IntentSwitch {

    public ShortcutSwitch(Activity activity, int titleRes, int iconRes, Intent intent) {
        super(activity, titleRes, iconRes, intent);
    }

    @Override
    public void activate() {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing target screen gives a short notice instead of an uncaught exception.
            Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
