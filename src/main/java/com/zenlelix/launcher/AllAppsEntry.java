package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * An entry of the all-apps list: one launchable activity.
 */
public class AllAppsEntry extends ItemInfo {
    public ComponentName componentName;
    public Bitmap iconBitmap;
    /** Set for the launcher's own entries that stand for an action instead of an app. */
    public String actionKey;

    public AllAppsEntry() {
    }

    public AllAppsEntry(PackageManager pm, ResolveInfo info, AppsDataHolder iconCache, HashMap<Object, CharSequence> labelCache) {
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        title = iconCache.getTitle(componentName, info);
        iconBitmap = iconCache.getIcon(componentName, info);
    }

    /** The desktop item that launches this app. */
    public AppInfo makeShortcut() {
        return new AppInfo(this);
    }
}
