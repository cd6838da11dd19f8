package com.zenlelix.launcher;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.net.URISyntaxException;

/**
 * The launcher's settings screen.
 */
public class LauncherSetting extends PreferenceActivity {
    /** The badge rows, while the screen shows them. */
    public static CheckBoxPreference missedCallPref;
    public static CheckBoxPreference unreadSmsPref;

    /** Applies a desktop grid of the given number of columns. */
    public static void applyGridSetting(Context context, boolean reload, int columns) throws URISyntaxException {
        SettingPrefs.setDesktopGridColumnSize(context, columns);
    }
}
