package com.zenlelix.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Look-ups of a package's activities.
 */
final class PackageQuery {

    /** The activities of the package that the home screen lists. */
    static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(main, 0);
    }
}
