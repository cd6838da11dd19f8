/*
 * Robolectric tests of the launcher's settings screen and the help pages it opens. Each test
 * starts the launcher through TestLauncher and opens LauncherSetting with the intent the launcher
 * itself fires. It then drives preferences by clicking them or calling their change listener, and
 * waits on TestLauncher.awaitLoader whenever a change makes the loader rebuild the desktop.
 * Helpers pick a grid size in the two-picker dialog, choose a list item, and check that every
 * desktop view matches a favorites row at its screen and cell. Backup and restore are checked
 * through the folders written under the backups directory and the settings read back afterwards.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.zenlelix.afastwidget.MemoryCleanerWidget;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.BackupHelper;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.launcher.util.HelpActivity;
import com.zenlelix.launcher.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19, J21: the launcher settings (grid, mode, backup and restore) and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {

    /**
     * Opens the settings as the launcher would: showDesktopSettings starts an activity, and the
     * started intent must name LauncherSetting. That same intent then builds the activity through
     * its full lifecycle with setup.
     */
    static LauncherSetting open(Launcher launcher) {
        DesktopUtils.showDesktopSettings(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherSetting.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherSetting.class, intent).setup().get();
    }

    /**
     * An empty cell ends the test with a NullPointerException, so callers only ask for occupied
     * cells.
     */
    private static String titleAt(CellLayout layout, int x, int y) {
        return ((ItemInfo) layout.getChildAt(x, y).getTag()).title.toString();
    }

    /**
     * Sets the grid through its dialog: clicking the preference shows it, the two pickers take
     * rows then columns, and OK commits. Idling the main looper runs what OK posted, and
     * awaitLoader waits for the desktop reload, so callers see the new grid.
     */
    private static void pick(LauncherSetting setting, Preference grid, int rows, int columns) throws Exception {
        grid.performClick(setting.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ((android.preference.DialogPreference) grid).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker1)).setValue(rows);
        ((NumberPicker) dialog.findViewById(R.id.picker2)).setValue(columns);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestLauncher.awaitLoader();
    }

    /** The number of items on the desktop, each inside the grid on cells of its own, where its row puts it. */
    private static int desktopItemsInside(Launcher launcher, int columns, int rows) {
        int count = 0;
        for (int p = 0; p < launcher.workspace.getChildCount(); p++) {
            CellLayout page = (CellLayout) launcher.workspace.getChildAt(p);
            // count grows in the loop header, so it counts every child checked on every page.
            for (int i = 0; i < page.getChildCount(); i++, count++) {
                ItemInfo item = (ItemInfo) page.getChildAt(i).getTag();
                // Each item's span must end inside the grid. With 3 columns, an item at cellX 2
                // with spanX 1 passes, while one at cellX 3 fails.
                assertTrue(item.cellX + item.spanX <= columns && item.cellY + item.spanY <= rows);
                // The layout's cell lookup must return this very view, so the item really owns its
                // origin cell.
                assertSame(page.getChildAt(i), page.getChildAt(item.cellX, item.cellY));
                // The view's id, its page's screen id and its cell become the selection arguments.
                // Exactly one favorites row must match, which ties the view to its stored place.
                String[] row = {"" + item.id, "" + launcher.workspace.getScreenIdForPage(p), "" + item.cellX, "" + item.cellY};
                assertEquals(1, launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                        "_id = ? AND screen = ? AND cellX = ? AND cellY = ?", row, null).getCount());
            }
        }
        return count;
    }

    @Test
    public void gridPickerChangesTheDesktopRowsAndColumns() throws Exception {
        Launcher launcher = TestLauncher.start();
        // The settings shortcut's action, as the launcher performs it.
        assertTrue(launcher.performLauncherAction(new Intent().setData(Uri.parse("com.zenlelix.launcher://afast_setting"))));
        // This check consumes the intent the action started, so open below reads the one that
        // showDesktopSettings starts.
        assertEquals(LauncherSetting.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        LauncherSetting setting = open(launcher);
        Preference grid = setting.findPreference("pref_desktop_grid");
        // The summary reads rows x columns, and the default grid shows 5 x 4.
        assertEquals("5 x 4", grid.getSummary());

        // Asking for 6 rows and 5 columns must make page 1 five cells across and six down, with
        // Calendar still at its default cell (0, 2).
        pick(setting, grid, 6, 5);
        assertEquals("6 x 5", grid.getSummary());
        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        assertEquals(5, page.getCountX());
        assertEquals(6, page.getCountY());
        assertEquals("Calendar", titleAt(page, 0, 2));

        // A smaller grid moves what lies off it onto free cells, on more pages; no row goes.
        int rows = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null).getCount();
        // Items are counted in the 6 x 5 grid before shrinking. The same count must fit the 3 x 3
        // grid and come back at 6 x 5, and the favorites row count must not change.
        int items = desktopItemsInside(launcher, 5, 6);
        pick(setting, grid, 3, 3);
        assertEquals(items, desktopItemsInside(launcher, 3, 3));
        pick(setting, grid, 6, 5);
        assertEquals(items, desktopItemsInside(launcher, 5, 6));
        assertEquals(rows, launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null).getCount());

        // "rows x columns" is read back into the picker's ranges (rows 3-8, columns 3-7).
        SettingPrefs.setDesktopGridRowSize(launcher, 12);
        // 12 is above the row maximum of 8 and 1 is below the column minimum of 3, so a freshly
        // opened screen shows 8 x 3.
        SettingPrefs.setDesktopGridColumnSize(launcher, 1);
        assertEquals("8 x 3", open(launcher).findPreference("pref_desktop_grid").getSummary());
    }

    @Test
    public void entriesOpenDeclaredScreensAndHelpPagesLoadTheirBundledFiles() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        // Walks each top-level preference; only those carrying an intent are checked against the
        // declared activities.
        for (int i = 0; i < setting.getPreferenceScreen().getPreferenceCount(); i++) {
            Intent entry = setting.getPreferenceScreen().getPreference(i).getIntent();
            if (entry != null) {
                setting.getPackageManager().getActivityInfo(entry.getComponent(), 0); // throws for an undeclared one
            }
        }
        // Each pair is a preference key and the asset file that its help page must load.
        String[][] pages = {{"pref_help", "help.html"}, {"pref_translators", "translators.html"}};
        HelpActivity help = null;
        for (String[] page : pages) {
            setting.findPreference(page[0]).performClick(setting.getPreferenceScreen());
            // The help activity is built from the intent the click started, and its web view's
            // last URL is then compared with the asset path.
            help = Robolectric.buildActivity(HelpActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
            assertEquals("file:///android_asset/" + page[1], shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
            // Opening the asset shows the file is bundled and not just named, because open throws
            // when it is absent.
            help.getAssets().open(page[1]).close();
        }
        // help holds the last page built, the translators one, whose title comes from its string
        // resource.
        assertEquals(help.getString(R.string.pref_translators_thanks_title), help.getTitle());
    }

    /** Picks a list's item; the list's own dismiss, posted to the dialog's view, does not run here. */
    private static void choose(LauncherSetting setting, ListPreference list, int item) {
        list.performClick(setting.getPreferenceScreen());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The dialog is dismissed here by hand, and idling then runs what the click and the
        // dismiss posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fontListOffersSystemFacesAndFontFilesAndTheChoiceShowsInTheLabels() throws Exception {
        // An empty file in the launcher's fonts folder is made before the start, so the font list
        // picks it up as a fifth entry after the four system faces.
        File hand = new File(StoragePaths.getLauncherDir(), "fonts/Hand.ttf");
        hand.getParentFile().mkdirs();
        hand.createNewFile();
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        ListPreference font = (ListPreference) setting.findPreference("pref_theme_font");
        assertEquals(Arrays.asList("Default", "Sans serif", "Serif", "Monospace", "Hand.ttf"), Arrays.asList(font.getEntries()));
        // Index 2 is Serif in the list checked above.
        choose(setting, font, 2);
        // After a restart the memory cleaner's labels are in the chosen face.
        CellLayout page = (CellLayout) TestLauncher.launch().workspace.getChildAt(2);
        // The memory cleaner widget sits on page 3 at cell (0, 3), and its used-memory label must
        // carry Typeface.SERIF itself.
        assertSame(Typeface.SERIF, ((TextView) page.getChildAt(0, 3).findViewById(R.id.cleaner_used)).getTypeface());

        // Index 4 is the font file. The summary then shows its name, and a widget built afterwards
        // gets a face whose family is the file's name.
        choose(setting, font, 4);
        assertEquals("Hand.ttf", font.getSummary());
        Typeface file = ((TextView) new MemoryCleanerWidget(launcher).findViewById(R.id.cleaner_used)).getTypeface();
        assertEquals("Hand.ttf", shadowOf(file).getFontDescription().getFamilyName());
    }

    @Test
    public void switchingModeReloadsTheDesktopFromTheOtherLayout() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        Preference mode = setting.findPreference("pref_switch_mode");
        // Row size 12 is stored in the current mode, so the test can check that the other mode
        // keeps its own value and that switching back restores 12.
        SettingPrefs.setDesktopGridRowSize(launcher, 12);

        // Calling the change listener directly switches to mode 0. A true result means the change
        // is accepted, and the loader then rebuilds the desktop.
        assertTrue(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "0"));
        TestLauncher.awaitLoader();
        assertEquals("0", SettingPrefs.getLauncherMode(launcher));
        // Mode 0 uses launcher.db, while the backup test finds launcher_android.db saved for the
        // starting mode.
        assertEquals("launcher.db", LauncherProvider.getDatabaseName());
        assertEquals(5, SettingPrefs.getDesktopGridRowSize(launcher)); // the iOS mode has settings of its own
        // The dock in mode 0 is 4 cells wide, against the 5 of the default dock.
        assertEquals(4, launcher.dock.getCountX());
        // The iOS layout: the apps sorted into category folders.
        assertTrue(((CellLayout) launcher.workspace.getChildAt(0)).getChildAt(0, 0).getTag() instanceof FolderInfo);

        // Back in mode 1, the stored 12 rows return, and the dock and page 1 show the default
        // layout again.
        assertTrue(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "1"));
        TestLauncher.awaitLoader();
        assertEquals(12, SettingPrefs.getDesktopGridRowSize(launcher));
        assertEquals("All apps", titleAt(launcher.dock, 2, 0));
        assertEquals("Calendar", titleAt((CellLayout) launcher.workspace.getChildAt(0), 0, 2));
    }

    @Test
    public void backupSavesDatabaseAndSettingsAndRestoreBringsThemBack() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherSetting setting = open(launcher);
        setting.findPreference("pref_backup").performClick(setting.getPreferenceScreen());
        // Each backup is a folder under the backups directory, and the first listed one must hold
        // the launcher database and the default preferences file.
        File[] backups = new File(StoragePaths.getBackupsDir()).listFiles();
        List<String> saved = Arrays.asList(backups[0].list());
        assertTrue(saved.toString(), saved.contains("launcher_android.db") && saved.contains("com.zenlelix.launcher_preferences.xml"));

        SettingPrefs.setDesktopGridRowSize(launcher, 17); // Robolectric stats files to the second: a new size tells the change
        // Deleting Calendar's row changes the database, so its return after the restore shows that
        // the database came back too.
        launcher.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "title = 'Calendar'", null);
        setting.findPreference("pref_restore").performClick(setting.getPreferenceScreen());
        // Item 0 of the restore dialog picks the first listed backup, and awaitLoader waits for
        // the reload that shows the restored desktop.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestLauncher.awaitLoader();
        // 5 is the row size saved in the backup, and it replaces the 17 set afterwards.
        assertEquals(5, SettingPrefs.getDesktopGridRowSize(launcher));
        assertEquals("Calendar", titleAt((CellLayout) launcher.workspace.getChildAt(0), 0, 2));
    }

    @Test
    public void backupKeepsTheTenNewest() throws Exception {
        Launcher launcher = TestLauncher.start();
        File dir = new File(StoragePaths.getBackupsDir());
        // Ten old folders fill the backups directory. old5 gets the earliest modified time,
        // 1000000, and the rest get 2000000 upward in steps of one second.
        for (int i = 0; i < 10; i++) {
            File old = new File(dir, "old" + i);
            old.mkdirs();
            old.setLastModified(i == 5 ? 1000000L : 2000000L + i * 1000L);
        }
        // The eleventh backup takes the count above ten, so the oldest folder, old5, is deleted
        // and the directory again holds ten entries, the new one among them.
        BackupHelper.backupData(launcher, "new");
        assertEquals(10, dir.list().length);
        assertFalse(new File(dir, "old5").exists());
        assertTrue(new File(dir, "new/launcher_android.db").exists());
    }
}
