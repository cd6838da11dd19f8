package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application or shortcut item on the desktop, in the dock or in a folder.
 */
public class AppInfo extends ItemInfo {
    Bitmap iconBitmap;

    public AppInfo() {
        itemType = 0;
    }

    /** A desktop item for a drawer entry. */
    public AppInfo(AllAppsEntry app) {
        this();
        title = app.title;
        intent = new Intent(app.intent);
        iconBitmap = app.iconBitmap;
    }

    public String getPackageName() {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component != null) {
            return component.getPackageName();
        }
        return intent == null || intent.getPackage() == null ? "" : intent.getPackage();
    }

    public Bitmap getIcon(AppsDataHolder iconCache) {
        if (iconBitmap == null) {
            iconBitmap = iconCache.getIcon(intent);
        }
        return iconBitmap;
    }

    public void setIcon(Bitmap icon) {
        iconBitmap = icon;
    }
}
