package com.zenlelix.slidingmenu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * The screen brightness that the side bar's slider sets. Its progress is the level as
 * Settings.System keeps it, 0-255 (kept at 1 or more so the screen never goes dark); -1 is none.
 */
public final class BrightnessController {

    /** Stores the level in the system settings, in manual mode, and shows it on the window at once. */
    public static void applyBrightness(int progress, Context context) {
        if (progress < 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, level(progress));
        } catch (SecurityException e) {
            // Not allowed to write the system settings: the launcher's window alone takes the level.
        }
        updateBrightness(progress, context);
    }

    /** Shows the level on the launcher's window only; -1 lets the window follow the system's level. */
    public static void updateBrightness(int progress, Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = progress < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : level(progress) / 255f;
        window.setAttributes(params);
    }

    private static int level(int progress) {
        return Math.max(1, Math.min(progress, 255));
    }
}
