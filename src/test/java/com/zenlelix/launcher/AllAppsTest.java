/*
 * Robolectric tests of the all-apps drawer, its search box, the long-press menus, the app picker
 * and the hidden-apps viewer, driven through the real launcher. Most tests start the launcher,
 * accept the terms screen and open the drawer from the dock. They then read its grid back as text
 * through rows() or find one app's cell through cell(). The main looper runs only when idle()
 * advances it, so views settle only after such a call. Package changes are made in the shadow
 * package manager, followed by the system broadcast and a wait for the loader.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.vote.VoteActivity;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10-J14: the all-apps drawer, its search, its long press, the app picker and the hidden apps. */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
    /**
     * The five cell ids of one grid row, in column order. rows() and cell() read only these, so
     * any further cell ids must be added here.
     */
    private static final int[] CELLS = {R.id.app_0, R.id.app_1, R.id.app_2, R.id.app_3, R.id.app_4};
    private Launcher launcher;

    /**
     * Runs every main-thread task that falls due within the next ms milliseconds of looper time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Package-private so other tests can use it. The MAIN/LAUNCHER filter is what makes the added
     * activity show up among launchable apps.
     */
    static void installApp(String component, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName cn = ComponentName.unflattenFromString(component);
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, main);
    }

    private void start() throws Exception {
        launcher = TestLauncher.start();
        // Accepts the terms screen before anything else, as each test here does before using the
        // desktop.
        launcher.findViewById(R.id.terms_go).performClick();
    }

    /** Opens the drawer with the dock's all-apps button and lets it come up. */
    private AppsSearchView openDrawer() {
        launcher.dock.getChildAt(2, 0).performClick();
        // The drawer opens after a delay, and 500 ms is enough for isAllAppsOpen to turn true.
        idle(500);
        assertTrue(launcher.isAllAppsOpen());
        return launcher.appsSearchView;
    }

    /** The grid's rows as "header:app,app", the apps of the recents row under "recent". */
    private static List<String> rows(AppsSearchView drawer) {
        List<String> rows = new ArrayList<String>();
        // Each adapter position is one grid row. A null convert view makes getView build a fresh
        // row, so the result does not depend on which rows are on screen.
        for (int i = 0; i < drawer.adapter.getCount(); i++) {
            View row = drawer.adapter.getView(i, null, drawer.appList);
            StringBuilder sb = new StringBuilder();
            for (int id : CELLS) {
                View cell = row.findViewById(id);
                // Hidden cells, and cells whose entry has no title, are left out of the row's
                // list.
                if (cell.getVisibility() == View.VISIBLE && ((AllAppsEntry) cell.getTag()).title != null) {
                    sb.append(sb.length() == 0 ? "" : ",").append(((AllAppsEntry) cell.getTag()).title);
                }
            }
            // A row whose first cell is hidden takes its prefix from its adapter item, which is
            // the letter, and a prefix of a single space marks the recents row. Rows with a
            // visible first cell, as in search results, get an empty prefix, as in ":地图".
            String header = row.findViewById(R.id.app_0).getVisibility() == View.VISIBLE ? ""
                    : ((AllAppsEntry) drawer.adapter.getItem(i)).title.toString();
            rows.add((header.equals(" ") ? "recent" : header) + ":" + sb);
        }
        return rows;
    }

    /** The grid cell of the app, scrolled into view. */
    private static BubbleTextView cell(AppsSearchView drawer, String title) {
        for (int i = 0; i < drawer.adapter.getCount(); i++) {
            // setSelection scrolls row i onto the screen, because only on-screen rows exist as
            // children of appList.
            drawer.appList.setSelection(i);
            idle(50);
            for (int r = 0; r < drawer.appList.getChildCount(); r++) {
                for (int id : CELLS) {
                    BubbleTextView cell = (BubbleTextView) drawer.appList.getChildAt(r).findViewById(id);
                    // String.valueOf turns a null title into "null" instead of throwing.
                    if (cell.getVisibility() == View.VISIBLE && title.equals(String.valueOf(((AllAppsEntry) cell.getTag()).title))) {
                        return cell;
                    }
                }
            }
        }
        // Fails the test when no visible cell carries the title.
        throw new AssertionError(title + " not in the drawer");
    }

    private static void touchRuler(AppsSearchView drawer, char letter) {
        View ruler = drawer.findViewById(R.id.apps_search_ruler);
        // Aims at the middle of the letter's band. If 27 letters shared a 540 px ruler, letter
        // index 4 would sit at 4.5 × 20 = 90 px.
        float y = (RulerView.LETTERS.indexOf(letter) + 0.5f) * ruler.getHeight() / RulerView.LETTERS.length();
        // Only ACTION_DOWN is sent, so the ruler must jump on the down event alone.
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle(100);
    }

    /** Sends the system's broadcast of an added or removed package and lets the launcher follow it. */
    private static void packageChanged(String action, String packageName) throws InterruptedException {
        // Uses a package: data URI, the form the system uses for ACTION_PACKAGE_ADDED and
        // ACTION_PACKAGE_REMOVED.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        // idle(0) delivers the broadcast to the launcher, and awaitLoader then waits for the
        // reload it starts.
        idle(0);
        TestLauncher.awaitLoader();
    }

    private static void clickMenuItem(int id) {
        // Long-press menus are popup windows, and the item is found by its numeric id in the
        // latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void dockButtonOpensDrawerWithAppsGroupedByLetterRulerJumpsAndStyleSwitches() throws Exception {
        start();
        AppsSearchView drawer = openDrawer();
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.desktop).getVisibility());
        // The recents row comes first and is empty on a fresh start. Letter rows hold at most four
        // apps, so the five C apps take two rows.
        assertEquals(Arrays.asList("recent:", "B:Browser", "C:Calculator,Calendar,Camera,Clock", "C:Contacts", "E:Email",
                "G:Gallery", "L:Launcher", "M:Messaging,Music", "N:Notes", "P:Phone", "S:Settings"), rows(drawer));

        touchRuler(drawer, 'E');
        // Position 4 is the first E row: recent, B, C, C, then E.
        assertEquals(4, drawer.appList.getFirstVisiblePosition());

        drawer.findViewById(R.id.allapps_style_switch).performClick();
        drawer.menuWindow.getContentView().findViewById(R.id.reset_style).performClick();
        // The reset item opens a dialog, and its first choice turns on the list style.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(SettingPrefs.isAllAppsStyle(launcher));
        // In list style each app is one row with no headers or recents, and 14 is the count of the
        // grid's apps.
        assertEquals(14, drawer.adapter.getCount());
        View row = drawer.adapter.getView(0, null, drawer.appList);
        assertEquals("Browser", ((TextView) row.findViewById(R.id.appName)).getText().toString());

        // After a restart the list is still shown, and the ruler jumps to the first app of the letter.
        launcher = TestLauncher.launch();
        drawer = openDrawer();
        touchRuler(drawer, 'C');
        // pointToPosition(5, 10) is the row at the top of the list, so touching C scrolled
        // Calculator, the first C app, there.
        assertEquals("Calculator", ((AllAppsEntry) drawer.adapter.getItem(drawer.appList.pointToPosition(5, 10))).title);
        // A scroll report with no row on screen leaves the list as it is.
        shadowOf(drawer.appList).getOnScrollListener().onScroll(drawer.appList, 0, 0, drawer.adapter.getCount());

        launcher.onBackPressed();
        idle(500);
        assertFalse(launcher.isAllAppsOpen());
        // Back closes the drawer and shows the desktop again.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.desktop).getVisibility());
        // An ACTION_ALL_APPS broadcast with EXTRA_IS_START_ALL_APPS set to 0 opens the drawer
        // again.
        launcher.sendBroadcast(new Intent(Launcher.ACTION_ALL_APPS).putExtra(Launcher.EXTRA_IS_START_ALL_APPS, 0));
        idle(500);
        assertTrue(launcher.isAllAppsOpen());
    }

    @Test
    public void tappedAppsStartAndLeadTheRecentsRowUntilItIsCleared() throws Exception {
        start();
        AppsSearchView drawer = openDrawer();
        cell(drawer, "Gallery").performClick();
        // A tap starts the app through the launcher, shown by the next started activity's package.
        assertEquals("com.android.gallery3d", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        cell(drawer, "Music").performClick();
        launcher.onBackPressed();
        idle(500);
        drawer = openDrawer();
        // The most recent tap comes first, so Music, tapped last, leads Gallery.
        assertEquals("recent:Music,Gallery", rows(drawer).get(0));

        cell(drawer, "Music").performLongClick();
        // Menu item 112 empties the recents row at once.
        clickMenuItem(112);
        assertEquals("recent:", rows(drawer).get(0));
        // The clear time may be written after the click returns. The loop waits up to 50 × 50 ms,
        // or 2.5 s, for it to leave "0" before the drawer is rebuilt.
        for (int i = 0; i < 50 && "0".equals(SettingPrefs.getClearRecentTime(launcher)); i++) {
            Thread.sleep(50);
            idle(10);
        }
        launcher.onBackPressed();
        idle(500);
        // The row is still empty after the drawer is built again.
        assertEquals("recent:", rows(openDrawer()).get(0));
    }

    @Test
    public void typingFiltersByTitlePinyinOrWordAndSearchOpensTheBrowser() throws Exception {
        installApp("com.example.map/.MapActivity", "地图");
        // Labels outside A to Z: the Chinese one is grouped by its pinyin initial and the digit
        // one under "#".
        installApp("com.example.game/.GameActivity", "2048");
        start();
        AppsSearchView drawer = openDrawer();
        List<String> rows = rows(drawer);
        // Row order: 0 recent, 1 "#", 2 B, 3 and 4 C, 5 D.
        assertEquals("#:2048", rows.get(1));
        assertEquals("D:地图", rows.get(5));
        installApp("com.example.recorder/.RecorderActivity", "Sound Recorder");
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.recorder");
        // contentEquals is needed because title is a CharSequence. The check shows that the model
        // picked up the install.
        assertTrue(LauncherAppState.getInstance().getModel().allAppsList.data.stream().anyMatch(a -> "Sound Recorder".contentEquals(a.title)));

        drawer.searchEdit.setText("di");
        // "di" matches the pinyin of 地图. Search results have no letter rows, hence the empty
        // prefix.
        assertEquals(Arrays.asList(":地图"), rows(drawer));
        drawer.searchEdit.setText("rec");
        // "rec" matches the start of the second word, "Recorder".
        assertEquals(Arrays.asList(":Sound Recorder"), rows(drawer));
        shadowOf(launcher.getPackageManager()).removeActivity(ComponentName.unflattenFromString("com.example.notes/.NotesActivity"));
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        drawer.searchEdit.setText("no");
        // Removing Notes' activity and broadcasting the removal leaves nothing that matches "no".
        assertEquals(Arrays.asList(), rows(drawer));
        drawer.searchEdit.setText("c");
        // Search rows use all five cells, so the five C apps fit in one row.
        assertEquals(Arrays.asList(":Calculator,Calendar,Camera,Clock,Contacts"), rows(drawer));

        drawer.findViewById(R.id.apps_search_view_find).performClick();
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The find button opens the typed text, here "c", as an ACTION_VIEW web search.
        assertEquals("http://m.v9.com/web?from=AFastLauncher&q=c", web.getDataString());

        // Hiding Gallery from its desktop menu rebuilds the drawer from the launcher's list, which
        // follows the installs and removals.
        launcher.onBackPressed();
        idle(500);
        // Gallery's desktop icon sits at cell (1, 2) of page 0.
        View gallery = ((CellLayout) launcher.workspace.getChildAt(0)).getChildAt(1, 2);
        assertTrue(gallery.performLongClick());
        // Menu item 111 hides the app.
        clickMenuItem(111);
        drawer = openDrawer();
        // Empty search text brings back the full grouped grid.
        drawer.searchEdit.setText("");
        String all = rows(drawer).toString();
        // Sound Recorder appears once, so the rebuild did not add it twice.
        assertEquals(all.indexOf("Sound Recorder"), all.lastIndexOf("Sound Recorder"));
        assertTrue(all, all.contains("Sound Recorder") && !all.contains("Notes") && !all.contains("Gallery"));
    }

    @Test
    public void longPressInIosModeOffersInfoLocateAndUninstallWithTheSurvey() throws Exception {
        start();
        // Launcher mode "0" is the mode under test, whose menu offers items 101, 109 and 103.
        SettingPrefs.setLauncherMode(launcher, "0");
        AppsSearchView drawer = openDrawer();
        cell(drawer, "Contacts").performLongClick();
        // Item 101 opens the app's details screen in system settings.
        clickMenuItem(101);
        Intent info = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.android.contacts", info.getDataString());

        cell(drawer, "Contacts").performLongClick();
        clickMenuItem(109);
        idle(500);
        assertEquals(1, launcher.workspace.getCurrentPage());
        // Item 109 locates the app: the drawer closes and the workspace moves to page 1.
        assertFalse(launcher.isAllAppsOpen());

        drawer = openDrawer();
        cell(drawer, "Launcher").performLongClick();
        clickMenuItem(103);
        assertEquals(VoteActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Item 103 starts VoteActivity first and the uninstall request second, in that order.
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.zenlelix.launcher", uninstall.getDataString());
    }

    @Test
    public void longPressDragsAnAppOntoTheDesktopWhereItsIconAndRowAppear() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        start();
        AppsSearchView drawer = openDrawer();
        BubbleTextView music = cell(drawer, "Music");
        assertTrue(music.performLongClick());
        idle(500);
        // The long press picks Music up and closes the drawer, so the drag goes on over the
        // desktop.
        assertFalse(launcher.isAllAppsOpen());

        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        Rect r = new Rect();
        launcher.dragLayer.getViewBounds(page, r);
        int cx = page.getCountX() - 1;
        int cy = page.getCountY() - 1;
        // The target is the bottom-right cell, which must start empty.
        assertEquals(null, page.getChildAt(cx, cy));
        // This is the cell's centre in drag-layer coordinates. With 4 columns on a 400 px page, cx
        // = 3 gives 400 × 7 / 8 = 350 px past the page's left edge.
        int x = r.left + page.getWidth() * (2 * cx + 1) / (2 * page.getCountX());
        int y = r.top + page.getHeight() * (2 * cy + 1) / (2 * page.getCountY());
        long t = SystemClock.uptimeMillis();
        // The drag goes on from the long press, so only a move and an up are sent, both at the
        // cell's centre.
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        launcher.dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        assertEquals("Music", ((AppInfo) page.getChildAt(cx, cy).getTag()).title);
        // The drop is saved as a favourites row for the desktop container -100, this page's screen
        // id and the cell. That row's intent names Music's component.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"intent"},
                "container = -100 and screen = ? and cellX = ? and cellY = ?",
                new String[] {"" + launcher.workspace.getScreenIdForPage(0), "" + cx, "" + cy}, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), c.getString(0).contains("component=com.android.music/.MusicBrowserActivity"));
        c.close();
        // No DragItem may be left on the drag layer after the drop.
        for (int i = 0; i < launcher.dragLayer.getChildCount(); i++) {
            assertFalse(launcher.dragLayer.getChildAt(i) instanceof DragItem);
        }
    }

    @Test
    public void pickerReturnsTheTickedAppsInTickOrderAndTheLauncherKeepsThemAsFavourites() throws Exception {
        start();
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        // Opens the picker with Settings already ticked. It is started for a result, and the test
        // builds the picker itself from that intent.
        AppsSelectActivity.launch(launcher, Arrays.asList(settings), "Favourite apps");
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        AppsSelectActivity picker = Robolectric.buildActivity(AppsSelectActivity.class, started).setup().get();
        idle(100);
        assertEquals("Favourite apps", picker.getTitle());
        ViewGroup firstPage = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.apps_select_view)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < firstPage.getChildCount(); i++) {
            titles.add(((TextView) firstPage.getChildAt(i)).getText().toString());
        }
        // The ticked apps come first, then the other apps not in the dock or a folder.
        assertEquals(Arrays.asList("Settings", "Calendar", "Contacts", "Email", "Gallery", "Launcher", "Music"), titles);
        firstPage.getChildAt(6).performClick();
        firstPage.getChildAt(0).performClick();
        firstPage.getChildAt(2).performClick();
        // Clicks at positions 6, 0, 2 and 0 tick Music, untick Settings, tick Contacts and tick
        // Settings again, leaving three ticked.
        firstPage.getChildAt(0).performClick();
        assertEquals("Add apps(3)", AppsSelectActivity.addAppsLabel.getText().toString());
        assertTrue(((CheckableAppIcon) firstPage.getChildAt(0)).isChecked());

        picker.findViewById(R.id.add_apps).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Hands the picker's result back to the launcher, which saves it.
        shadowOf(launcher).receiveResult(started, android.app.Activity.RESULT_OK, result);
        // The saved order is tick order: Music, Contacts, then Settings, ticked again last. Each
        // entry is package/class followed by ';'.
        assertEquals("com.android.music/com.android.music.MusicBrowserActivity;com.android.contacts/com.android.contacts.activities.PeopleActivity;"
                + "com.android.settings/com.android.settings.Settings;", SettingPrefs.getSideBarFavoriteApp(launcher));
        // A mode other than the picker's lists no apps.
        SimpleAllAppsView appsView = (SimpleAllAppsView) picker.findViewById(R.id.apps_select_view);
        appsView.reloadAppsForMode(0);
        assertEquals(0, appsView.pageCount);
    }

    @Test
    public void hiddenAppsLeaveTheDrawerAndTheViewerShowsThemAndStartsOne() throws Exception {
        // Hidden apps are stored before start as ';'-terminated package/class names.
        SettingPrefs.setHideApps(RuntimeEnvironment.getApplication(),
                "com.android.music/com.android.music.MusicBrowserActivity;com.android.email/com.android.email.activity.Welcome;");
        start();
        assertFalse(rows(openDrawer()).toString().contains("Music"));

        HideAppsShowActivity viewer = Robolectric.buildActivity(HideAppsShowActivity.class).setup().get();
        idle(100);
        ViewGroup page = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.hide_apps_view)).getChildAt(0);
        // The viewer's first page holds the two hidden apps, Email first and then Music.
        assertEquals(2, page.getChildCount());
        assertEquals("Email", ((TextView) page.getChildAt(0)).getText().toString());
        // Tapping a hidden app starts it by its component.
        page.getChildAt(1).performClick();
        assertEquals(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                shadowOf(viewer).getNextStartedActivity().getComponent());
    }
}
