/*
 * Switches automatic screen brightness on and off through the brightness-mode system setting.
 * getState falls back to manual, which is state 0, when the setting is unset, and setState writes
 * through the base class. With no change broadcast, the icon picks up outside changes only on the
 * next bind or tap.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.provider.Settings;

import com.zenlelix.launcher.R;

/** Automatic screen brightness on or off. */
public final class BrightnessSwitch extends StateSwitch {

    public BrightnessSwitch(Activity activity) {
        super(activity, R.string.switcher_brightness, R.drawable.switch_brightness_off, R.drawable.switch_brightness_on);
    }

    @Override
    int getState() {
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Override
    void setState(int state) {
        putSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, state);
    }
}
