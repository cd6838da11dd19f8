package com.zenlelix.launcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AnalyticsEvents;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.apps.AppKey;
import com.zenlelix.launcher.apps.FontDbHelper;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.BackupHelper;
import com.zenlelix.launcher.util.HelpActivity;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher's settings screen (res/xml/launcher_settings.xml): the desktop grid, the launcher
 * mode, the labels' font, backup and restore, and the ways into the gesture, toolbar and help
 * screens.
 */
public class LauncherSetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /** The badge rows, while the screen shows them. */
    public static CheckBoxPreference missedCallPref;
    public static CheckBoxPreference unreadSmsPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid picker starts from the grid that the desktop uses.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_desktop_grid",
                SettingPrefs.getDesktopGridRowSize(this) + " x " + SettingPrefs.getDesktopGridColumnSize(this)).commit();
        addPreferencesFromResource(R.xml.launcher_settings);
        findPreference("pref_desktop_grid").setOnPreferenceChangeListener(this);
        ListPreference mode = (ListPreference) findPreference("pref_switch_mode");
        mode.setValue(SettingPrefs.getLauncherMode(this));
        mode.setOnPreferenceChangeListener(this);
        bindFontList((ListPreference) findPreference("pref_theme_font"));
    }

    /**
     * The font list: the system faces, then the font files that font.db keeps, each stored as
     * FontScanner reads it.
     */
    private void bindFontList(ListPreference font) {
        ArrayList<CharSequence> names = new ArrayList<CharSequence>(Arrays.asList(font.getEntries()));
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        for (CharSequence face : font.getEntryValues()) {
            values.add(new AppKey(null, "system", null, face.toString(), "NORMAL").toStorageString());
        }
        FontDbHelper fonts = new FontDbHelper(this);
        Cursor c = fonts.getReadableDatabase().query("UserFontsTable", new String[] {"FontName", "path"}, null, null, null, null, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
            values.add(new AppKey(null, c.getString(1), null, c.getString(0), "NORMAL").toStorageString());
        }
        c.close();
        fonts.close();
        font.setEntries(names.toArray(new CharSequence[0]));
        font.setEntryValues(values.toArray(new CharSequence[0]));
        font.setValue(SettingPrefs.getThemeSelectFont(this));
        font.setOnPreferenceChangeListener(this);
    }

    /** The grid picker hands on {rows, columns}, the font list the font, the mode list the mode. */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            if (newValue instanceof int[]) {
                SettingPrefs.setDesktopGridRowSize(this, ((int[]) newValue)[0]);
                applyGridSetting(this, true, ((int[]) newValue)[1]);
            } else if ("pref_theme_font".equals(preference.getKey())) {
                SettingPrefs.setThemeSelectFont(this, (String) newValue);
            } else if (!newValue.equals(SettingPrefs.getLauncherMode(this))) {
                switchLauncherMode(this, (String) newValue);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        String key = preference.getKey();
        if ("pref_backup".equals(key)) {
            try {
                BackupHelper.backupData(this, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("pref_restore".equals(key)) {
            showRestoreDialog();
        } else if ("pref_help".equals(key)) {
            showHelp(this, 201);
        } else if ("pref_translators".equals(key)) {
            showHelp(this, 204);
        } else {
            return super.onPreferenceTreeClick(screen, preference);
        }
        return true;
    }

    /** Lists the backups, newest last; the one picked is restored. */
    private void showRestoreDialog() {
        final File[] backups = new File(StoragePaths.getBackupsDir()).listFiles();
        if (backups == null || backups.length == 0) {
            Toast.makeText(this, R.string.pref_restore_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Arrays.sort(backups);
        String[] names = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            names[i] = backups[i].getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.pref_restore_title).setItems(names, (dialog, which) -> {
            try {
                restoreBackup(this, backups[which]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).show();
    }

    /**
     * Gives the desktop grid this number of columns. With reload the desktop lays itself out again
     * on it; the provider, laying out a new desktop, passes false.
     */
    public static void applyGridSetting(Context context, boolean reload, int columns) throws URISyntaxException {
        SettingPrefs.setDesktopGridColumnSize(context, columns);
        if (reload && Launcher.instance != null) {
            Launcher.instance.reloadDesktop();
        }
    }

    /**
     * Switches between the iOS ("0") and Android ("1") modes: this mode's settings are put aside,
     * the other mode's come back, and the desktop reloads from that mode's database.
     */
    static void switchLauncherMode(Context context, String mode) throws IOException {
        String current = SettingPrefs.getLauncherMode(context);
        BackupHelper.copyPrefsForPlatform(current);
        reloadPreferences(context, "shared_prefs", "0".equals(current) ? "shared_prefs_ios" : "shared_prefs_android");
        SettingPrefs.setLauncherMode(context, mode);
        reloadDesktop();
    }

    /** Restores a backup folder and reloads the desktop and the settings from it. */
    static void restoreBackup(Context context, File folder) throws IOException {
        BackupHelper.restoreBackup(context, folder);
        reloadPreferences(context, "shared_prefs");
        reloadDesktop();
    }

    /** The settings files of these folders are read again from disk, as at a start. */
    private static void reloadPreferences(Context context, String... folders) {
        for (String folder : folders) {
            String[] names = new File(StoragePaths.appDataDir, folder).list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].endsWith(".xml")) {
                    context.getSharedPreferences(names[i].substring(0, names[i].length() - 4), Context.MODE_MULTI_PROCESS);
                }
            }
        }
    }

    /** The provider opens the mode's database again and the desktop binds it. */
    private static void reloadDesktop() {
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        if (provider != null) {
            provider.reopenDatabase();
        }
        if (Launcher.instance != null) {
            Launcher.instance.reloadDesktop();
        }
    }

    /** Reports a user action, with its label, to the analytics. */
    public static void trackEvent(String event, String label) {
        SessionTracker.onEvent(LauncherApplication.getInstance(), event, Collections.singletonMap("label", label));
    }

    /** The battery widget's tap: the system's battery screen. */
    public static void onBatteryClicked(Context context) {
        SessionTracker.trackEvent(context, AnalyticsEvents.clickBatterySaver);
        try {
            context.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The user guide widget's tap. */
    public static void onUserGuideClick() {
        trackEvent("Launcher.Widget", "UserGuide");
    }

    /** Opens a help page: 201 help, 204 translators, 205 terms, 206 privacy. */
    public static void showHelp(Context context, int page) {
        context.startActivity(new Intent(context, HelpActivity.class).putExtra("switch_webview_select", page));
    }
}
