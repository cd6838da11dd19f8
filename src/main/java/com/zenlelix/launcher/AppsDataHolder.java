package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.zenlelix.launcher.desktop.CustomIconManager;

import java.util.HashMap;

/**
 * The icon and title of each app, loaded from the package manager once and kept.
 */
public final class AppsDataHolder {
    private final Context context;
    private final PackageManager packageManager;
    private final HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();
    private final HashMap<ComponentName, CharSequence> titles = new HashMap<ComponentName, CharSequence>();

    AppsDataHolder(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public synchronized Bitmap getIcon(ComponentName component, ResolveInfo info) {
        Bitmap icon = icons.get(component);
        if (icon == null) {
            // An icon that the user gave the app comes before its own.
            icon = CustomIconManager.getInstance(context).getIcon(component.getPackageName(), component.getClassName());
            if (icon == null) {
                icon = IconUtils.createIconBitmap(info.activityInfo.loadIcon(packageManager), context);
            }
            icons.put(component, icon);
        }
        return icon;
    }

    public synchronized CharSequence getTitle(ComponentName component, ResolveInfo info) {
        CharSequence title = titles.get(component);
        if (title == null) {
            title = CustomIconManager.getInstance(context).getTitle(component.getPackageName(), component.getClassName());
            if (title == null) {
                title = info.loadLabel(packageManager);
                title = title == null ? component.getClassName() : title.toString();
            }
            titles.put(component, title);
        }
        return title;
    }

    /** The icon of the activity the intent starts; the default icon when none resolves. */
    public Bitmap getIcon(Intent intent) {
        ResolveInfo info = intent == null ? null : packageManager.resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return IconUtils.createIconBitmap(packageManager.getDefaultActivityIcon(), context);
        }
        return getIcon(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), info);
    }

    /** Forgets what was loaded for a package, so that its next look-up reads it again. */
    public synchronized void remove(String packageName) {
        icons.keySet().removeIf(c -> c.getPackageName().equals(packageName));
        titles.keySet().removeIf(c -> c.getPackageName().equals(packageName));
    }
}
