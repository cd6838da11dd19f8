/*
 * Robolectric tests of the folder view, the folder menu and the category folders built on a mode
 * "0" first start. The tests open the Tools folder from cell (2, 2) of the first page and check
 * the open folder's pages, tabs and children. Every change is checked twice, once on the views and
 * once in the favorites rows, which rows() returns as titles in screen, cellY, cellX order. Launch
 * counts go through the shared AppUsageTracker, whose asynchronous save is awaited by polling its
 * saved flag.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7-J9: open, close and delete a folder; its menu; the category folders of mode "0". */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    /**
     * Reads the first column of each row in cursor order, then closes the cursor.
     */
    private static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /** Titles of the rows that match, in the order of their places. */
    private static List<String> rows(String selection, String... args) {
        return titles(RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"title"}, selection, args, "screen, cellY, cellX"));
    }

    private static List<String> titles(ViewGroup page) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            titles.add(((ItemInfo) page.getChildAt(i).getTag()).title.toString());
        }
        return titles;
    }

    private static FolderCellLayout currentPage(Launcher launcher) {
        // The pager's current position indexes folderPages, the list of pages the open folder view
        // shows.
        return launcher.folderPages.get(launcher.folderPager.getCurrentItem());
    }

    private static FolderIcon tools(Launcher launcher) {
        // The default desktop keeps the Tools folder at cell (2, 2) of the first workspace page.
        return (FolderIcon) ((CellLayout) launcher.workspace.getChildAt(0)).getChildAt(2, 2);
    }

    private static void awaitSaved(AppUsageTracker tracker) throws InterruptedException {
        // Polls the flag every 100 ms for up to five seconds. The tracker saves off the main
        // thread, and the idle that follows runs whatever it posted back.
        for (int i = 0; i < 50 && !tracker.saved; i++) {
            Thread.sleep(100);
        }
        assertTrue(tracker.saved);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderOpensAsTabbedPagesClosesIntoItsIconAndIsDeleted() throws Exception {
        Launcher launcher = TestLauncher.start();
        FolderIcon tools = tools(launcher);
        long id = tools.info.id;
        tools.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The folders of the page are the pages: the provider's "Most Used", then "Tools".
        assertEquals(View.VISIBLE, launcher.folderView.getVisibility());
        // Two pages open, and the one shown is the clicked folder's, parented by the pager.
        assertEquals(2, launcher.folderPages.size());
        FolderCellLayout page = currentPage(launcher);
        assertSame(tools.info, page.folderInfo);
        assertSame(launcher.folderPager, page.getParent());
        assertEquals(Arrays.asList("Calculator", "Clock", "Notes"), titles(page));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) launcher.folderTitleView).getChildAt(0);
        // Tab 1 of the title strip carries the clicked folder's name.
        assertEquals("Tools", ((TextView) tabs.getChildAt(1)).getText().toString());

        launcher.onBackPressed();
        assertEquals(View.GONE, launcher.folderView.getVisibility());
        // Right after closing, the icon stays hidden while a preview stands in for it in the drag
        // layer.
        assertEquals(View.INVISIBLE, tools.getVisibility());
        assertSame(launcher.dragLayer, launcher.folderIconPreview.getParent());
        // One second of main-looper time ends the closing; the icon shows again and the preview is
        // detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertNull(launcher.folderIconPreview.getParent());

        launcher.removeFolder(tools.info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(tools.getParent());
        // Removing the folder deletes its own row and every row inside it, and the model forgets
        // the folder.
        assertEquals(0, rows("_id = ? OR container = ?", "" + id, "" + id).size());
        assertNull(LauncherModel.getFolderById(id));
    }

    @Test
    public void folderMenuRenamesAndSortsByUsageAndByTitle() throws Exception {
        Launcher launcher = TestLauncher.start();
        FolderIcon tools = tools(launcher);
        String id = "" + tools.info.id;
        tools.performClick();
        launcher.folderMenuButton.performClick();
        launcher.findViewById(R.id.folder_rename).performClick();
        // Choosing rename hides the menu and fills the name editor with the current name.
        assertEquals(View.GONE, launcher.folderMenu.getVisibility());
        assertEquals("Tools", launcher.folderNameEditor.getText().toString());
        launcher.folderNameEditor.setText("Utilities");
        // The done action commits the name to the tab, to the desktop icon and to the folder's
        // row.
        launcher.folderNameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) launcher.folderTitleView).getChildAt(0);
        assertEquals("Utilities", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Utilities", ((TextView) tools.findViewById(R.id.folder_icon_name)).getText().toString());
        assertEquals(Arrays.asList("Utilities"), rows("_id = ?", id));

        // Clock is launched three times, Notes twice: the third launch writes the first three,
        // the last two stay pending in the tracker.
        AppUsageTracker tracker = AppUsageTracker.getInstance(launcher);
        // The flag is reset before each awaited save, so awaitSaved waits for that save and not an
        // earlier one.
        tracker.saved = false;
        tracker.saveLaunches(); // nothing of earlier tests stays pending
        awaitSaved(tracker);
        FolderCellLayout page = currentPage(launcher);
        View calculator = page.getChildAt(0);
        View clock = page.getChildAt(1);
        View notes = page.getChildAt(2);
        tracker.saved = false;
        clock.performClick();
        notes.performClick();
        notes.performClick();
        awaitSaved(tracker);
        clock.performClick();
        clock.performClick();
        // Usage sort orders by the recorded counts: Clock 1 and Notes 2 are written, the two later
        // Clock launches are not. Yet Clock comes first, so the sort also counts the pending
        // launches.
        launcher.findViewById(R.id.folder_sort_usage).performClick();
        assertEquals(Arrays.asList("Clock", "Notes", "Calculator"), titles(page));
        // The sort is saved as well: the rows' cell order matches the new view order.
        assertEquals(Arrays.asList("Clock", "Notes", "Calculator"), rows("container = ?", id));

        launcher.findViewById(R.id.folder_sort).performClick();
        assertEquals(Arrays.asList("Calculator", "Clock", "Notes"), titles(page));
        assertEquals(Arrays.asList("Calculator", "Clock", "Notes"), rows("container = ?", id));
        // Sorting by title adds the folder's id to the set kept in SettingPrefs.
        assertTrue(SettingPrefs.getSortFolderSet(launcher).contains(id));
    }

    @Test
    public void modeZeroFirstStartSortsAppsIntoCategoryFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An app that the bundled table does not list, with a browser's filter.
        ComponentName web = new ComponentName("com.example.web", "com.example.web.WebActivity");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(web).nonLocalizedLabel = "Web";
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes the app show in the app list.
        pm.addIntentFilterForActivity(web, main);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        // The http view filter is what marks the app as a browser.
        pm.addIntentFilterForActivity(web, view);
        // The provider picks the database of the mode when it is created: a new one for mode "0".
        SettingPrefs.setLauncherMode(context, "0");
        Robolectric.setupContentProvider(LauncherProvider.class, "com.zenlelix.launcher.settings");
        Launcher launcher = TestLauncher.start();

        // Rows on desktop screen 1, in cellY then cellX order: seven category folders, then "Most
        // Used" and "All apps".
        assertEquals(Arrays.asList("Audio & Video", "Life", "Communication", "Other", "Social", "Photography",
                "Usual", "Most Used", "All apps"), rows("container = -100 AND screen = 1"));
        CellLayout page1 = (CellLayout) launcher.workspace.getChildAt(0);
        FolderInfo social = (FolderInfo) page1.getChildAt(0, 1).getTag();
        // The unlisted app joins Browser in the folder at (0, 1) because of its browser filter.
        assertEquals(Arrays.asList("Browser", "Web"), rows("container = ?", "" + social.id));
        // The model's folder object is used, since its contents list is what updateFolderContents
        // changes.
        FolderInfo communication = LauncherModel.getFolderById(((ItemInfo) page1.getChildAt(2, 0).getTag()).id);
        assertEquals(Arrays.asList("Contacts", "Email", "Messaging", "Phone"), titles(new ArrayList<ItemInfo>(communication.contents)));

        // New contents (as the hidden-apps change hands them on) show in the folder, unsaved.
        launcher.updateFolderContents(communication, communication.contents.subList(0, 2), false);
        // Opening the folder after the change shows the new contents.
        page1.getChildAt(2, 0).performClick();
        assertEquals(Arrays.asList("Contacts", "Email"), titles(currentPage(launcher)));
        // The database still holds the four rows written on the first start.
        assertEquals(4, rows("container = ?", "" + communication.id).size());
    }

    /**
     * Takes each item's title, in list order.
     */
    private static List<String> titles(List<ItemInfo> items) {
        List<String> titles = new ArrayList<String>();
        for (ItemInfo item : items) {
            titles.add(item.title.toString());
        }
        return titles;
    }
}
