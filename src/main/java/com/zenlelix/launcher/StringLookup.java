package com.zenlelix.launcher;

import android.content.Intent;

/**
 * Looks up the activity to open for a package that a pick names.
 */
public final class StringLookup {

    /** The flattened launch component of the installed package, or null when it is not installed. */
    public static String lookup(String pkgName) {
        Intent intent = pkgName == null ? null
                : LauncherApplication.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().flattenToString();
    }
}
