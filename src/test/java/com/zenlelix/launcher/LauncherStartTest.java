/*
 * Robolectric tests of the first start: the default desktop and dock, the welcome terms page, page
 * swiping, and launching apps from icons. Each test starts the launcher with the sample apps
 * through TestLauncher, then reads items back by cell through the titleAt helper, which returns
 * null for an empty cell. Swipes go through TestLauncher.drag, and the main looper is idled
 * wherever the launcher posts work before the checked state appears.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.util.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J1-J3: the start, the desktop's pages and dock, and launching an app from an icon. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    private static String titleAt(CellLayout layout, int x, int y) {
        View v = layout.getChildAt(x, y);
        return v == null ? null : ((ItemInfo) v.getTag()).title.toString();
    }

    @Test
    public void firstStartLaysOutDefaultDesktopAndDock() throws Exception {
        Launcher launcher = TestLauncher.start();
        // start returns only after the loader has finished, so the loading view is already gone.
        assertEquals(View.GONE, launcher.findViewById(R.id.loading_view).getVisibility());

        // The small layout (Robolectric's default screen) on page 1, the dock around all apps.
        CellLayout page1 = (CellLayout) launcher.workspace.getChildAt(0);
        // Calendar sits at column 0, row 2 of page 1, and the Tools and Most Used folders have
        // their views in the same grid.
        assertEquals("Calendar", titleAt(page1, 0, 2));
        assertEquals("Tools", titleAt(page1, 2, 2));
        assertEquals("Most Used", titleAt(page1, 1, 4));
        FolderInfo tools = (FolderInfo) page1.getChildAt(2, 2).getTag();
        // With every sample app installed, the Tools folder holds three apps.
        assertEquals(3, tools.contents.size());
        CellLayout page2 = (CellLayout) launcher.workspace.getChildAt(1);
        assertEquals("Contacts", titleAt(page2, 0, 2));
        assertEquals("All apps", titleAt(page2, 3, 2));
        // Dock titles are listed by column from 0 to 4, with the all-apps button in the middle
        // slot.
        String[] dock = {"Phone", "Messaging", "All apps", "Browser", "Camera"};
        for (int x = 0; x < dock.length; x++) {
            assertEquals(dock[x], titleAt(launcher.dock, x, 0));
        }
        // The default layout fills exactly three pages.
        assertEquals(3, launcher.workspace.getChildCount());
    }

    @Test
    public void welcomePageLinksOpenBundledTermsAndGoShowsDesktop() throws Exception {
        Launcher launcher = TestLauncher.start();
        LauncherLoadingTermsView terms = (LauncherLoadingTermsView) launcher.findViewById(R.id.terms_view);
        View desktop = launcher.findViewById(R.id.desktop);
        // On a first start the terms page covers the desktop until Go is pressed.
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(View.GONE, desktop.getVisibility());

        Spanned detail = (Spanned) ((TextView) launcher.findViewById(R.id.terms_detail)).getText();
        ClickableSpan[] links = detail.getSpans(0, detail.length(), ClickableSpan.class);
        // The second link starts an activity carrying the extra checked below, and the first opens
        // the bundled terms in HelpActivity.
        links[1].onClick(terms);
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertEquals(206, privacy.getIntExtra("switch_webview_select", 0));
        links[0].onClick(terms);
        Intent help = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Terms of Service", page.getTitle());

        // Go hides the terms and shows the desktop. The choice must persist, since a second
        // launcher instance starts with the terms hidden.
        launcher.findViewById(R.id.terms_go).performClick();
        assertEquals(View.GONE, terms.getVisibility());
        assertEquals(View.VISIBLE, desktop.getVisibility());
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.terms_view).getVisibility());
    }

    private static void swipe(View view, float fromX, float toX) {
        TestLauncher.drag(view, fromX, view.getHeight() / 2f, toX, view.getHeight() / 2f);
    }

    @Test
    public void swipeMovesBetweenPagesAndIndicatorFollows() throws Exception {
        Launcher launcher = TestLauncher.start();
        // Go is pressed first so the desktop is visible, and idling runs the posted work before
        // the workspace width is checked.
        launcher.findViewById(R.id.terms_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Workspace workspace = launcher.workspace;
        assertEquals(0, workspace.getCurrentPage());
        int width = workspace.getWidth();
        assertTrue(width > 0);

        // A drag from 80% to 10% of the width moves one page to the right.
        swipe(workspace, width * 0.8f, width * 0.1f);
        assertEquals(1, workspace.getCurrentPage());
        // A second of clock time lets the scroll animation end. computeScroll then applies the
        // final position, which must equal page 1's scroll.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        workspace.computeScroll();
        assertEquals(workspace.getScrollForPage(1), workspace.getScrollX());

        // Two more long swipes from page 1 reach page 2, and the second one leaves it there.
        swipe(workspace, width * 0.8f, width * 0.1f);
        swipe(workspace, width * 0.8f, width * 0.1f);
        assertEquals(2, workspace.getCurrentPage()); // the last page stays the last

        // A short drag falls back to the page it started on.
        swipe(workspace, width * 0.5f, width * 0.45f);
        assertEquals(2, workspace.getCurrentPage());

        // The page indicator steps back a page; on the first page it stays.
        View indicator = launcher.findViewById(R.id.page_indicator);
        // From page 2, one click reaches page 1, and two more reach page 0, where the second click
        // changes nothing.
        indicator.performClick();
        assertEquals(1, workspace.getCurrentPage());
        indicator.performClick();
        indicator.performClick();
        assertEquals(0, workspace.getCurrentPage());
    }

    @Test
    public void tappingAnIconStartsItsAppAndLogsTheLaunch() throws Exception {
        Launcher launcher = TestLauncher.start();
        CellLayout page1 = (CellLayout) launcher.workspace.getChildAt(0);
        View calendar = page1.getChildAt(0, 2);
        View phone = launcher.dock.getChildAt(0, 0);

        // The order is Calendar, Phone, Calendar, three launches that must each start the app's
        // own activity.
        calendar.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity"), started.getComponent());
        phone.performClick();
        assertEquals("com.android.dialer", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        calendar.performClick();

        // The third launch writes the buffered launches to the usage database.
        List<String> recent = new ArrayList<String>();
        // Polls up to 50 times, 100 ms apart, idling the main looper each time, until the tracker
        // reports two recent components or about five seconds pass.
        for (int i = 0; i < 50 && recent.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            recent = AppUsageTracker.getInstance(launcher).getRecentComponents("0");
        }
        // Components are compared in their flattened package/class form.
        assertTrue(recent.toString(), recent.contains("com.android.calendar/com.android.calendar.AllInOneActivity"));
        assertTrue(recent.toString(), recent.contains("com.android.dialer/com.android.dialer.DialtactsActivity"));
    }
}
