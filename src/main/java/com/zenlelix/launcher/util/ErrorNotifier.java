package com.zenlelix.launcher.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user why the launcher refused what they tried.
 */
public final class ErrorNotifier {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
