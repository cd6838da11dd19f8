package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The provider rules the start rests on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {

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
        int rows = count(null);
        assertTrue(rows > 10);
        assertTrue(provider.consumeDefaultLoadFlag());

        provider.loadDefaultWorkspace(new ArrayList<AppInfo2>(), new HashMap<Integer, AppInfo2>());
        assertEquals(rows, count(null));
        provider.clearUpgradedFlag();
        assertFalse(provider.consumeDefaultLoadFlag());
    }

    @Test
    public void idCountersFollowTheRowsAndScreens() throws Exception {
        TestLauncher.start();
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"MAX(_id)"}, null, null, null);
        c.moveToFirst();
        long max = c.getLong(0);
        c.close();
        assertEquals(max + 1, provider.nextItemId());
        provider.setMaxItemId(40);
        assertEquals(42, provider.nextItemId());
        assertEquals(4, provider.nextScreenId()); // pages 1 to 3 are taken
    }

    @Test
    public void folderLeftWithOneAppIsRemovedWithItsApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestLauncher.installSampleApps(context, "com.android.calculator2", "com.android.deskclock");
        TestLauncher.launch();
        assertEquals(0, count("title = 'Tools'"));
        assertEquals(0, count("title = 'Notes'"));
        assertEquals(1, count("title = 'Most Used'")); // the provider's own folder stays, though empty
    }
}
