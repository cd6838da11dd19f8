/*
 * Robolectric tests of the launcher's favorites provider. Each test starts or launches the
 * launcher through TestLauncher, then checks the favorites table through the application's content
 * resolver, using the count helper for row counts under a selection. They cover the one-time load
 * of the default workspace, the item and screen id counters, and the removal of folders whose apps
 * are not installed. They also cover the schema upgrade from database version 7, where a
 * hand-built old table must come back with its stored icon rescaled.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** The provider rules the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

    /**
     * Queries the favorites URI with all columns and the given SQL selection, where null matches
     * every row. It closes the cursor before returning the row count, so repeated calls leave no
     * cursor open.
     */
    private static int count(String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Favorites.CONTENT_URI, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void defaultWorkspaceLoadsOnlyOnceIntoANewDatabase() throws Exception {
        TestLauncher.start();
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        // Rows are counted right after the first start, and the default layout must have put more
        // than ten items into the new database.
        int rows = count(null);
        assertTrue(rows > 10);
        // Right after a new database is filled, the provider must report that the defaults were
        // loaded.
        assertTrue(provider.consumeDefaultLoadFlag());

        // A second default load with empty app lists must add no rows, so the count stays as it
        // was.
        provider.loadDefaultWorkspace(new ArrayList<AllAppsEntry>(), new HashMap<Integer, AllAppsEntry>());
        assertEquals(rows, count(null));
        // Once the upgraded flag is cleared, the default-load flag must read false.
        provider.clearUpgradedFlag();
        assertFalse(provider.consumeDefaultLoadFlag());
    }

    @Test
    public void idCountersFollowTheRowsAndScreens() throws Exception {
        TestLauncher.start();
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        // The aggregate projection returns the largest stored _id in a single row, and the next
        // item id must be one above it.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"MAX(_id)"}, null, null, null);
        c.moveToFirst();
        long max = c.getLong(0);
        c.close();
        assertEquals(max + 1, provider.nextItemId());
        // After the counter is forced with setMaxItemId(40), the next call is expected to hand out
        // 42.
        provider.setMaxItemId(40);
        assertEquals(42, provider.nextItemId());
        assertEquals(4, provider.nextScreenId()); // pages 1 to 3 are taken
    }

    @Test
    public void folderLeftWithOneAppIsRemovedWithItsApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These two packages are left uninstalled, which leaves the Tools and Notes folders short
        // of apps. The launch is expected to delete both folders' rows.
        TestLauncher.installSampleApps(context, "com.android.calculator2", "com.android.deskclock");
        TestLauncher.launch();
        assertEquals(0, count("title = 'Tools'"));
        assertEquals(0, count("title = 'Notes'"));
        assertEquals(1, count("title = 'Most Used'")); // the provider's own folder stays, though empty
    }

    @Test
    public void upgradeFromVersion7ScalesTheStoredIconsToTheIconSize() throws Exception {
        // A first start creates the provider and its database file, and the test then replaces
        // that file with a hand-built one.
        TestLauncher.start();
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath(LauncherProvider.getDatabaseName());
        // Deleting the file first means openOrCreateDatabase builds a new empty database instead
        // of opening the current one.
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This is the old favorites schema with an icon blob column, the layout the upgrade must
        // read from.
        old.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER,"
                + " cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + " isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER)");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 10 by 10 PNG is stored as the row's icon, so its width after the upgrade shows whether
        // it was scaled.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put("_id", 5);
        row.put("itemType", 1);
        row.put("intent", "#Intent;action=android.intent.action.VIEW;end");
        row.put("iconType", 1);
        row.put("icon", png.toByteArray());
        old.insert("favorites", null, row);
        // The file is marked as version 7, the version whose upgrade this test checks.
        old.setVersion(7);
        old.close();

        // The provider reopens the replaced file, and the row with _id 5 is then read back through
        // its item URI.
        LauncherAppState.getLauncherProvider().reopenDatabase();
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.getContentUri(5), new String[] {"icon"}, null, null, null);
        assertTrue(c.moveToFirst());
        byte[] icon = c.getBlob(0);
        c.close();
        // The stored icon must decode to the launcher's icon size in width, not the 10 pixels
        // written.
        assertEquals(IconUtils.getIconSize(context), BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
    }
}
