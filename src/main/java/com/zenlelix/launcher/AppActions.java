package com.zenlelix.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

/**
 * What the quick menus do with an app: its system info screen, its uninstall, a chooser.
 */
public final class AppActions {

    /** The system screen with the package's details. */
    static void showAppInfo(Context context, String packageName) {
        startActivitySafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    /** The system screen that uninstalls the package. */
    public static void uninstall(Context context, String packageName) {
        startActivitySafely(context, new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
