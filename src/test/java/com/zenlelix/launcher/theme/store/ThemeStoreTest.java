/*
 * Robolectric tests for the theme store screens: the store host opens on its themes tab, and
 * switching to the apps tab retitles the action bar. The installed themes grid lists a built-in
 * entry followed by the packages that installTheme registers, and each theme's dialog sends an
 * apply broadcast or starts share, rate or uninstall. The online grid shows a bundled list when
 * its server cannot be reached, and the server's catalogue otherwise, filtered against the
 * installed themes. Themes must be registered before an activity is built, because the grids are
 * filled during setup. The page, names and choose helpers find a pager page, read the grid's names
 * in adapter order, and drive a theme's dialog.
 */
package com.zenlelix.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;
import com.zenlelix.launcher.theme.store.config.ThemeConfigService;
import com.zenlelix.launcher.theme.store.model.StoreItem;
import com.zenlelix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J34-J35: the store opens on its themes tab; installed themes apply, share, rate, uninstall; online themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /** A theme app: an activity of the package that answers the theme actions given. */
    private static void installTheme(String pkg, String label, String... actions) {
        // The component's class is pkg plus ".Theme", so each package has one activity, and that
        // activity carries every action given.
        ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
        // The label set here is the name the installed grid later shows, as the expected lists in
        // the tests check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(theme).nonLocalizedLabel = label;
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // The default category is added because implicit-intent resolution only matches
            // filters that carry it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(theme, filter);
        }
    }

    /**
     * The page must already be a child of the pager, which holds only the pages it has attached;
     * if none is of the asked type, the AssertionError names the missing class.
     */
    private static <T extends TabView> T page(ThemeTabActivity activity, Class<T> type) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Names come from the StoreItem behind each grid cell, in adapter order, so the assertions
     * also check the order.
     */
    private static List<String> names(TabView view) {
        ListAdapter adapter = ((GridView) view.findViewById(R.id.grid_view)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((StoreItem) adapter.getItem(i)).name);
        }
        return names;
    }

    /** Taps a theme, then the choice of that label in its dialog. */
    private static void choose(ThemeInstalledView view, int position, int choice) {
        GridView grid = (GridView) view.findViewById(R.id.grid_view);
        // There is no row view to pass, so the position also serves as the id; the tap opens the
        // theme's dialog.
        grid.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's choices are the first child of its content frame.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by their tag against the choice's label, not by position, so the
            // test still works when the built-in theme's shorter list puts the choices at other
            // places.
            if (row.getTag().equals(view.getContext().getString(choice))) {
                list.performItemClick(row, i, i);
            }
        }
        // The main looper is run for one second of delayed tasks, so the broadcast, the started
        // activity or the change of selection has happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Before
    public void pointServersAtStandIn() {
        // This runs before every test, so no test reaches servers other than those the tests
        // start.
        TestLauncher.pointServersAtStandIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storeOpensOnItsThemesTab() {
        KKStoreTabHostActivity store = Robolectric.buildActivity(KKStoreTabHostActivity.class).setup().get();
        // Tab 0 of the host is the themes tab, and its radio button is checked to match.
        assertEquals(0, ((TabHost) store.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(((RadioButton) store.findViewById(R.id.theme_tab)).isChecked());
        assertEquals(store.getString(R.string.play_theme_tab_title), store.getActionBar().getTitle());
        ((RadioButton) store.findViewById(R.id.apps_tab)).performClick();
        // A tap on the apps radio button switches the title to the promoted apps title.
        assertEquals(store.getString(R.string.play_apps_tab_title_promoted), store.getActionBar().getTitle());
    }

    @Test
    public void installedThemesApplyShareRateAndUninstall() {
        Application app = RuntimeEnvironment.getApplication();
        // Ocean answers two of the theme queries: it is listed once.
        installTheme("com.zenlelix.launcher.theme.ocean", "Ocean", "com.zenlelix.launcher.themes", "org.adw.launcher.THEMES");
        // Forest answers only one action, so it shows that a single matching action is enough to
        // be listed.
        installTheme("com.zenlelix.launcher.theme.forest", "Forest", "com.zenlelix.launcher.themes");
        ThemeTabActivity tab = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        ThemeInstalledView installed = page(tab, ThemeInstalledView.class);
        // The built-in entry comes first, then Ocean once, although it answers both queries, then
        // Forest.
        assertEquals(List.of("Default theme", "Ocean", "Forest"), names(installed));

        choose(installed, 2, R.string.theme_apply);
        // The last broadcast sent is the apply request for position 2, which is Forest.
        Intent applied = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.zenlelix.launcher.ACTION_APPLY_THEME", applied.getAction());
        assertEquals("com.zenlelix.launcher.theme.forest", applied.getStringExtra("EXTRA_THEME_PKG"));
        assertEquals("Forest", applied.getStringExtra("EXTRA_THEME_NAME"));
        // After Forest, Ocean: Forest (after the skipped duplicate) is the one deselected.
        choose(installed, 1, R.string.theme_apply);
        GridView grid = (GridView) installed.findViewById(R.id.grid_view);
        // Only Ocean, at position 1, is selected after it is applied; Forest and the built-in
        // entry are not.
        assertTrue(((StoreItem) grid.getAdapter().getItem(1)).selected);
        assertFalse(((StoreItem) grid.getAdapter().getItem(2)).selected);
        assertFalse(((StoreItem) grid.getAdapter().getItem(0)).selected);
        // The built-in theme is no package: Apply, Share and Rate, but no Uninstall.
        grid.performItemClick(null, 0, 0);
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Three choices instead of four confirm that Uninstall is missing for the built-in entry.
        assertEquals(3, choices.getAdapter().getCount());

        choose(installed, 2, R.string.theme_share);
        // Share wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        choose(installed, 2, R.string.theme_rate);
        // Rate opens the market details page for the theme's package.
        assertEquals(Uri.parse("market://details?id=com.zenlelix.launcher.theme.forest"), shadowOf(app).getNextStartedActivity().getData());
        choose(installed, 2, R.string.theme_uninstall);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Uninstall is a delete request whose data is the theme's package URI.
        assertEquals("package:com.zenlelix.launcher.theme.forest", uninstall.getDataString());
    }

    @Test
    public void onlineThemesFromTheCatalogueElseTheBundledList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme("com.zenlelix.launcher.theme.forest", "Forest", "com.zenlelix.launcher.themes");
        // Port 0 lets the server take a free port; stopping it at once leaves a base URL on which
        // no server answers.
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        server.stop();
        // A "server_" preference points the app at the given base URL, here the dead one, so the
        // catalogue request fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_203.0.113.10", server.baseUrl()).commit();
        ThemeTabActivity offline = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        // The server fails: the bundled list, less the installed Forest.
        assertEquals(List.of("Ocean"), names(page(offline, ThemeOnlineView.class)));

        // A fresh server gets its own free port, so the preference must be written again.
        server = StandInServer.start(0, new File("stubs/data"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_203.0.113.10", server.baseUrl()).commit();
            ThemeTabActivity online = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
            ThemeOnlineView view = page(online, ThemeOnlineView.class);
            // Polls for up to 200 rounds of 20 ms, idling the main looper each time, so results
            // posted from background work reach the grid.
            for (int i = 0; i < 200 && names(view).size() != 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Forest is installed and Neon needs a newer launcher.
            assertEquals(List.of("Ocean", "Night Sky"), names(view));
            // Loading the catalogue also leaves a preview path for Ocean.
            assertNotNull(ThemeConfigService.getPreviewPath("com.zenlelix.launcher.theme.ocean"));
            ((GridView) view.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
            // A tap on an online theme, here Night Sky at position 1, opens its market page, since
            // it is not installed.
            assertEquals(Uri.parse("market://details?id=com.zenlelix.launcher.theme.night"), shadowOf(app).getNextStartedActivity().getData());
        } finally {
            // The server is stopped even when an assertion fails, so its port is not left open for
            // later tests.
            server.stop();
        }
    }
}
