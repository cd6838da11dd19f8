package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.ContentValues;

/**
 * A widget on the desktop: another app's widget (itemType 4, its id from the widget host) or a
 * built-in one (itemType 5, its pseudo id such as 8088 for the digital clock).
 */
public class LauncherItemInfo extends ItemInfo {
    public int appWidgetId = -1;
    public ComponentName providerName;

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
        if (providerName != null) {
            values.put("appWidgetProvider", providerName.flattenToString());
        }
    }
}
