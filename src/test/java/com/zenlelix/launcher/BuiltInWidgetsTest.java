/*
 * Robolectric tests of the launcher's built-in widgets and its widget picker. Widgets are found by
 * page and cell on the default desktop through at(). They are driven with broadcasts, clicks and
 * timed touches. After each step idle() advances the main looper, and then the tests check views,
 * toasts and started intents. Tests that need AsyncTasks make them run on the calling thread. One
 * test swaps in a window manager shadow that refuses every added view.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import com.zenlelix.afastwidget.AfastWidgetPickActivity;
import com.zenlelix.afastwidget.BatteryWidget;
import com.zenlelix.afastwidget.CleanToastView;
import com.zenlelix.afastwidget.ClearLoadingWidget;
import com.zenlelix.afastwidget.MemoryCleanerWidget;
import com.zenlelix.afastwidget.PicksWidget;
import com.zenlelix.afastwidget.PicksShowAllActivity;
import com.zenlelix.afastwidget.SearchBarWidget;
import com.zenlelix.afastwidget.UserGuideWidget;
import com.zenlelix.launcher.util.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** J23: the built-in widgets of the default desktop and the widget picker. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInWidgetsTest {

    /**
     * Returns the view at a cell of a workspace page, or null when the cell is empty.
     */
    private static View at(Launcher launcher, int page, int x, int y) {
        return ((CellLayout) launcher.workspace.getChildAt(page)).getChildAt(x, y);
    }

    /**
     * Reaches the first child of the widget's first child, where the clock widgets hold their
     * clock view.
     */
    private static View firstGrandchild(View widget) {
        return ((ViewGroup) ((ViewGroup) widget).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void defaultDesktopShowsWidgetsAndPickerAddsOneThatStays() throws Exception {
        Launcher launcher = TestLauncher.start();
        assertTrue(firstGrandchild(at(launcher, 0, 3, 0)) instanceof TextClock);
        assertTrue(at(launcher, 0, 3, 1) instanceof PicksWidget);
        assertTrue(at(launcher, 1, 1, 0) instanceof BatteryWidget);
        assertTrue(at(launcher, 1, 3, 0) instanceof ClearLoadingWidget);
        assertTrue(firstGrandchild(at(launcher, 2, 1, 1)) instanceof AnalogClock);
        assertTrue(at(launcher, 2, 2, 3) instanceof MemoryCleanerWidget);
        assertTrue(at(launcher, 2, 3, 3) instanceof UserGuideWidget);

        // A long press on the page's free space opens the picker; its pick lands on free cells.
        launcher.workspace.getChildAt(0).performLongClick();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        AfastWidgetPickActivity picker = Robolectric.buildActivity(AfastWidgetPickActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker lists six widgets, and item 1 is the battery widget, as the cell checked
        // below shows.
        assertEquals(6, list.getCount());
        assertTrue(list.getItemAtPosition(1) != null);
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(8086, data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The picked battery widget lands at cell (1, 3) of page 0.
        assertTrue(at(launcher, 0, 1, 3) instanceof BatteryWidget);

        Launcher again = TestLauncher.launch();
        // A relaunch reloads the desktop, and the added widget is still there.
        assertTrue(at(again, 0, 1, 3) instanceof BatteryWidget);
    }

    /**
     * Counts in whole seconds, so idle(0) runs only tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The package of the app started, or the market page opened. */
    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An app started by component reports its package, while a market page has no component
        // and reports its URI.
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getDataString();
    }

    @Test
    public void batteryWidgetShowsLevelBandAndChargingMarkAndOpensBatteryScreen() throws Exception {
        Launcher launcher = TestLauncher.start();
        View battery = at(launcher, 1, 0, 0);
        int red = launcher.getResources().getColor(R.color.battery_main_bg_red);
        int yellow = launcher.getResources().getColor(R.color.battery_main_bg_yellow);
        int green = launcher.getResources().getColor(R.color.battery_main_bg_green);
        // Each case gives level, status, expected band colour and expected charging-mark
        // visibility. The band turns between 5 and 6 and between 20 and 21: red up to 5, yellow
        // from 6 to 20, green above 20. The mark shows while charging or full.
        int[][] cases = {{5, BatteryManager.BATTERY_STATUS_CHARGING, red, View.VISIBLE},
                {6, BatteryManager.BATTERY_STATUS_DISCHARGING, yellow, View.INVISIBLE},
                {20, BatteryManager.BATTERY_STATUS_FULL, yellow, View.VISIBLE},
                {21, BatteryManager.BATTERY_STATUS_DISCHARGING, green, View.INVISIBLE}};
        for (int[] c : cases) {
            launcher.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, c[0]).putExtra(BatteryManager.EXTRA_STATUS, c[1]));
            idle(0);
            assertEquals(c[0] + "%", text(battery, R.id.battery_percent_text));
            assertEquals(c[2], ((ColorDrawable) battery.findViewById(R.id.battery_percent).getBackground()).getColor());
            assertEquals(c[3], battery.findViewById(R.id.battery_charging).getVisibility());
        }
        battery.findViewById(R.id.battery_view).performClick();
        // A tap on the widget opens the system's power usage screen.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    private static void setMemory(long totalMb, long availableMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns MB into bytes, so 4096 becomes 4096 × 1,048,576.
        info.totalMem = totalMb << 20;
        info.availMem = availableMb << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    @Test
    public void boostWidgetsShowMemoryUseAndCleanReportsReleasedMegabytes() throws Exception {
        // AsyncTasks run on the calling thread, so each clean ends within its click and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo("com.android.music", 7, new String[] {"com.android.music"});
        music.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The one cached background process is Music's, which the clean is expected to end.
        shadowOf(am).setProcesses(Collections.singletonList(music));
        setMemory(4096, 1024);
        Launcher launcher = TestLauncher.start();
        launcher.findViewById(R.id.terms_go).performClick();
        idle(0);
        ClearLoadingWidget boost = (ClearLoadingWidget) at(launcher, 1, 2, 0);
        MemoryCleanerWidget cleaner = (MemoryCleanerWidget) at(launcher, 2, 0, 3);
        // 1024 MB free of 4096 leaves 3072 MB used, or 75%.
        assertEquals("75%", text(boost, R.id.clear_progress));
        assertEquals("Used: 3.0 GB", text(cleaner, R.id.cleaner_used));
        assertEquals("Free: 1.0 GB", text(cleaner, R.id.cleaner_free));

        // Free memory rises from 1024 to 2048 MB across the clean, so it reports 1024 MB released
        // and 50% used.
        setMemory(4096, 2048);
        boost.getChildAt(0).performClick();
        idle(10);
        assertEquals("com.android.music", shadowOf(am).getBackgroundPackage());
        assertEquals("Released 1024 MB", ShadowToast.getTextOfLatestToast());
        assertEquals("50%", text(boost, R.id.clear_progress));

        cleaner.findViewById(R.id.cleaner_button).performClick();
        idle(10);
        // Memory has not changed since the last clean, so nothing is released, and used shows 4096
        // − 2048 MB as 2.0 GB.
        assertEquals("Nothing to release", ShadowToast.getTextOfLatestToast());
        assertEquals("Used: 2.0 GB", text(cleaner, R.id.cleaner_used));
    }

    /** A device that refuses overlay windows, as one does to an app without the overlay right. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void cleanToastWhoseWindowIsRefusedShowsNothingAndRemovesNothing() {
        CleanToastView toast = new CleanToastView(RuntimeEnvironment.getApplication());
        toast.setMessage("Released 1024 MB");
        toast.display();
        idle(5);
        // The refused window leaves the toast's root hidden. idle(5) also runs any timed removal,
        // which must not throw.
        assertEquals(View.GONE, toast.findViewById(R.id.root_layout).getVisibility());
    }

    @Test
    public void picksWidgetShowsFourPicksRotatesAndItsListOpensAppOrMarket() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Launcher launcher = TestLauncher.start();
        PicksWidget picks = (PicksWidget) at(launcher, 0, 0, 1);
        idle(0);
        for (int id : new int[] {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4}) {
            // All four picks show an image once the loading task has run.
            assertTrue(((ImageView) picks.findViewById(id)).getDrawable() != null);
        }
        picks.findViewById(R.id.img_1).performClick();
        String before = opened(launcher);
        // More than twenty focus gains bring the next rotation, which never starts where the last did.
        for (int i = 0; i < 21; i++) {
            picks.onWindowFocusChanged(true);
        }
        idle(0);
        picks.findViewById(R.id.img_1).performClick();
        // The first slot now opens a different pick.
        assertTrue(!before.equals(opened(launcher)));

        picks.findViewById(R.id.img_down_onclick_5).performClick();
        Intent all = shadowOf(launcher).getNextStartedActivity();
        // The button starts the full list, which is built here from that intent.
        PicksShowAllActivity list = Robolectric.buildActivity(PicksShowAllActivity.class, all).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.picks_list);
        assertEquals(5, rows.getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("com.example.notes", opened(list));
        rows.getAdapter().getView(3, null, rows).performClick();
        // Row 0 opens its app by package. Row 3 opens its market page instead, having no app to
        // start.
        assertEquals("market://details?id=com.example.weather", opened(list));
    }

    @Test
    public void searchBarStartsVoiceSearchOrSaysItIsMissingAndUserGuideOpensHelp() throws Exception {
        Launcher launcher = TestLauncher.start();
        SearchBarWidget search = new SearchBarWidget(launcher);
        // This device has no global search activity and no voice search: both buttons are gone.
        assertEquals(null, search.findViewById(R.id.search_button_container));
        assertEquals(null, search.findViewById(R.id.voice_button_container));
        // With both search and voice search missing, the widget shows this toast.
        assertEquals(launcher.getString(R.string.afast_search_widget_no_search_and_voice), ShadowToast.getTextOfLatestToast());
        ComponentName voice = TestLauncher.installVoiceSearch(launcher);
        new SearchBarWidget(launcher).findViewById(R.id.voice_button_container).performClick();
        // After a voice search activity is installed, a new widget has the voice button, and
        // tapping it starts that activity.
        assertEquals(voice, shadowOf(launcher).getNextStartedActivity().resolveActivity(launcher.getPackageManager()));

        UserGuideWidget guide = (UserGuideWidget) at(launcher, 2, 3, 3);
        guide.findViewById(R.id.user_guide).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The guide asks through a dialog, and its positive button opens the help screen.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent help = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(201, help.getIntExtra("switch_webview_select", 0));
    }

    /** A finger put on the view's middle, held for this long and lifted. */
    private static void press(View view, long ms) {
        long t = SystemClock.uptimeMillis();
        // The down and up share downTime t. The up's eventTime is t + ms, and the looper advances
        // ms between them, so hold timers fire as they would for a real finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        idle(0);
    }

    @Test
    public void heldFingerOnBatteryOrBoostOpensQuickMenuNotTheTapAndRemoveTakesTheWidget() throws Exception {
        Launcher launcher = TestLauncher.start();
        launcher.findViewById(R.id.terms_go).performClick();
        idle(0);
        // The drag layer's child count before the presses, which no press may change.
        int layers = launcher.getDragLayer().getChildCount();
        // Cells 0 and 2 of page 1 hold the battery and boost widgets.
        for (int x : new int[] {0, 2}) {
            press(at(launcher, 1, x, 0), 1000);
            assertEquals(null, shadowOf(launcher).getNextStartedActivity());
            assertEquals(layers, launcher.getDragLayer().getChildCount()); // a clean flies the boost's logo there
            // Menu item 102 removes the widget from its cell.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(102).performClick();
            assertEquals(null, at(launcher, 1, x, 0));
        }
        press(at(launcher, 2, 3, 3), 50); // a tap still runs the widget's own
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Launcher again = TestLauncher.launch();
        assertEquals(null, at(again, 1, 0, 0));
        // The removals are still in effect after a relaunch.
        assertEquals(null, at(again, 1, 2, 0));
    }

    @Test
    public void selectedThemeFontStylesWidgetLabels() throws Exception {
        Launcher launcher = TestLauncher.start();
        // The font setting is a ';'-separated string. BOLD in its second field makes labels of
        // widgets created afterwards bold, and commit() writes it before the widget is made.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                .putString("pref_theme_select_font", "SERIF;BOLD;system;null;null;").commit();
        MemoryCleanerWidget cleaner = new MemoryCleanerWidget(launcher);
        assertEquals(Typeface.BOLD, ((TextView) cleaner.findViewById(R.id.cleaner_used)).getTypeface().getStyle());
    }
}
