/*
 * Switches screen auto-rotation by reading and writing the accelerometer-rotation system setting
 * as 0 or 1. Writes go through the base class, which opens the write-settings screen when the
 * right is missing.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.provider.Settings;

import com.zenlelix.launcher.R;

/** Auto-rotation of the screen on or off. */
public final class RotationSwitch extends StateSwitch {

    public RotationSwitch(Activity activity) {
        super(activity, R.string.switcher_rotation, R.drawable.switch_rotation_off, R.drawable.switch_rotation_on);
    }

    @Override
    int getState() {
        // An unset setting reads as 0, which means off.
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Override
    void setState(int state) {
        putSystemInt(Settings.System.ACCELEROMETER_ROTATION, state);
    }
}
