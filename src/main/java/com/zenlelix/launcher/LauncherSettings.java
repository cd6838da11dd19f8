package com.zenlelix.launcher;

import android.content.Context;
import android.net.Uri;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

/**
 * The desktop settings the views read, and the contract of the favorites table.
 */
public final class LauncherSettings {
    private final Context context;

    LauncherSettings(Context context) {
        this.context = context;
    }

    /** The desktop grid as the settings give it now. */
    public GridSize getGridSize() {
        return new GridSize(SettingPrefs.getDesktopGridRowSize(context), SettingPrefs.getDesktopGridColumnSize(context));
    }

    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlelix.launcher.settings/favorites");

        public static Uri getContentUri(long id) {
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        }
    }
}
