package com.zenlelix.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenlelix.launcher.LauncherSetting;

/**
 * Helpers of the desktop: its settings screens and the stored "a;b;c;" entries.
 */
public final class DesktopUtils {

    /** Opens the launcher settings. */
    public static void showDesktopSettings(Context context) {
        context.startActivity(new Intent(context, LauncherSetting.class));
    }

    /** Opens the system settings. */
    public static void openSystemSettings(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
        }
    }

    /** The fields of a stored "package;class;label;" entry, or null for none. */
    public static String[] split(String entry) {
        return TextUtils.isEmpty(entry) ? null : entry.split(";");
    }
}
