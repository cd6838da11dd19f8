package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.launcher.util.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19, J21: the launcher settings (grid, mode, backup and restore) and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {

    static LauncherSetting open(Launcher launcher) {
        DesktopUtils.showDesktopSettings(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherSetting.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherSetting.class, intent).setup().get();
    }

    private static String titleAt(CellLayout layout, int x, int y) {
        return ((ItemInfo) layout.getChildAt(x, y).getTag()).title.toString();
    }

    @Test
    public void gridPickerChangesTheDesktopRowsAndColumns() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        Preference grid = setting.findPreference("pref_desktop_grid");
        assertEquals("5 x 4", grid.getSummary());

        grid.performClick(setting.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ((android.preference.DialogPreference) grid).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker1)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.picker2)).setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestLauncher.awaitLoader();

        assertEquals("6 x 5", grid.getSummary());
        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        assertEquals(5, page.getCountX());
        assertEquals(6, page.getCountY());
        assertEquals("Calendar", titleAt(page, 0, 2));
    }

    @Test
    public void helpAndTranslatorsLoadTheirBundledPages() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        String[][] pages = {{"pref_help", "help.html"}, {"pref_translators", "translators.html"}};
        HelpActivity help = null;
        for (String[] page : pages) {
            setting.findPreference(page[0]).performClick(setting.getPreferenceScreen());
            help = Robolectric.buildActivity(HelpActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + page[1], shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
            help.getAssets().open(page[1]).close();
        }
        assertEquals(help.getString(R.string.pref_translators_thanks_title), help.getTitle());
    }
}
