/*
 * Robolectric tests for the launcher's search bar, the shortcuts offered by ShortcutActivity, a
 * launch URI that opens the drawer once loading ends, the broadcasts the launcher reacts to, and
 * its signal icon and pending notice. Each test starts a launcher through TestLauncher, acts
 * through views, intents, broadcasts or direct calls, then advances the main looper before
 * checking preferences, system settings, window attributes or the started activities.
 * StatusBarShadow is installed only for the shortcut test and records notification-panel expansion
 * in a static flag. The helpers drain the started-activity queue, deliver broadcasts and build the
 * gesture-widget and brightness intents.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zenlelix.accessibility.NotificationAccessibilityService;
import com.zenlelix.afastwidget.AfastWidgetPickActivity;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.update.InfoCenterConfigService;
import com.zenlelix.launcher.update.UpdateConfigHolder;
import com.zenlelix.slidingmenu.BrightnessController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The search bar, the launcher actions, the launcher's broadcasts and its status bar (J15-J18). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActionsTest {

    /** Records what the launcher asks of the status bar service. */
    @Implements(StatusBarManager.class)
    public static class StatusBarShadow {
        /**
         * Set by the shadowed call below; nothing in this class resets it, so it stays true once a
         * test sets it.
         */
        static boolean expanded;

        /**
         * Replaces the real StatusBarManager method, so the request is recorded without a system
         * status bar.
         */
        @Implementation
        protected void expandNotificationsPanel() {
            expanded = true;
        }
    }

    /**
     * 500 ms of looper time, enough here for animations and posted work to run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The last activity started since the previous call, or null. */
    private static Intent started(Launcher launcher) {
        // Drains the whole queue and keeps only the last entry, so calling it before an action
        // throws away older starts, and the next call sees only what that action started.
        Intent next;
        Intent last = null;
        while ((next = shadowOf(launcher).getNextStartedActivity()) != null) {
            last = next;
        }
        return last;
    }

    private static void send(Launcher launcher, Intent intent) {
        // Sending alone only queues the broadcast; idling the main looper delivers it to the
        // launcher's receivers.
        launcher.sendBroadcast(intent);
        idle();
    }

    @Test
    public void searchBarStartsItsSearchesAndIsRemovedForGood() throws Exception {
        Launcher launcher = TestLauncher.start();
        View bar = launcher.findViewById(R.id.search_bar);
        // Clears the activities started while the launcher came up.
        started(launcher);
        // A plain click on the bar opens the app drawer, not a search.
        bar.performClick();
        idle();
        assertTrue(launcher.isAllAppsOpen());
        bar.findViewById(R.id.search_bar_icon).performClick();
        assertEquals(Intent.ACTION_WEB_SEARCH, started(launcher).getAction());
        bar.findViewById(R.id.search_bar_button).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, started(launcher).getAction());
        bar.findViewById(R.id.search_bar_icon).performLongClick();
        assertEquals(LauncherSetting.class.getName(), started(launcher).getComponent().getClassName());

        // A long press on the bar offers to remove it; confirming hides it and turns the search
        // bar setting off.
        bar.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(launcher.findViewById(R.id.search_bar));
        assertFalse(SettingPrefs.isShowSearchBar(launcher));
        // A second launch shows the removal lasts: the bar stays absent and the weather view is
        // still there.
        Launcher again = TestLauncher.launch();
        assertNull(again.findViewById(R.id.search_bar));
        assertNotNull(again.findViewById(R.id.weather_view));
    }

    @Test
    @Config(shadows = StatusBarShadow.class)
    public void eachShortcutOfShortcutActivityIsPerformedByTheLauncher() throws Exception {
        Launcher launcher = TestLauncher.start();
        // onServiceConnected is protected, so it is called by reflection; once connected, the
        // service's global actions are recorded by its shadow for row 4.
        NotificationAccessibilityService service = Robolectric.setupService(NotificationAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        ShortcutActivity shortcuts = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = shortcuts.getListView();
        // The list has ten rows, indices 0-9, each checked by the loop below.
        assertEquals(10, list.getCount());
        list.performItemClick(null, 7, 7); // voice, while no app takes voice searches
        assertNull(shadowOf(shortcuts).getResultIntent());
        assertEquals(launcher.getString(R.string.afast_search_widget_no_search_and_voice), ShadowToast.getTextOfLatestToast());
        // With a voice search activity installed, row 7 now returns a shortcut instead of the
        // toast.
        ComponentName voice = TestLauncher.installVoiceSearch(launcher);
        // Each row's result intent carries a name, an icon resource and the action; the launcher
        // runs that action through startActivitySafely, as it would for a shortcut tapped on the
        // desktop.
        for (int i = 0; i < 10; i++) {
            list.performItemClick(null, i, i);
            Intent shortcut = shadowOf(shortcuts).getResultIntent();
            assertNotNull(shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
            Intent action = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // Starting from page 1 makes the jump to page 0 of row 5 observable.
            launcher.workspace.snapToPage(1);
            // Drops activities started by the previous row, so next holds only this row's start.
            started(launcher);
            launcher.startActivitySafely(action);
            idle();
            Intent next = started(launcher);
            switch (i) {
                case 0:
                    assertEquals(Settings.ACTION_SETTINGS, next.getAction());
                    break;
                case 1:
                    assertEquals(AfastWidgetPickActivity.class.getName(), next.getComponent().getClassName());
                    break;
                case 2:
                    assertTrue(SettingPrefs.isHideNotificationBar(launcher));
                    // Hiding the notification bar switches the window to full screen and shows the
                    // launcher's own status bar copy.
                    assertEquals(View.VISIBLE, launcher.findViewById(R.id.status_bar_clone).getVisibility());
                    assertTrue((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                    break;
                case 3:
                    assertTrue(StatusBarShadow.expanded);
                    break;
                case 4:
                    assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
                    break;
                case 5:
                    assertEquals(0, launcher.workspace.getCurrentPage());
                    break;
                case 7:
                    assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, next.getAction());
                    break;
                case 8:
                    assertEquals(LauncherSetting.class.getName(), next.getComponent().getClassName());
                    break;
                default:
                    // 6 search and 9 all apps: the drawer
                    assertTrue(launcher.isAllAppsOpen());
                    // Closing the drawer and idling puts the next row back on the desktop.
                    launcher.closeAllApps();
                    idle();
            }
        }
        service.onDestroy(); // its statics outlive the test
    }

    @Test
    public void launcherActionThatStartsTheLauncherIsPerformedOnceTheDesktopHasLoaded() throws Exception {
        TestLauncher.installSampleApps(RuntimeEnvironment.getApplication());
        // The launcher's own URI asks for the drawer; it opens only after the loader has finished,
        // so the check follows awaitLoader.
        Intent allApps = new Intent(RuntimeEnvironment.getApplication(), Launcher.class)
                .setData(Uri.parse("com.zenlelix.launcher://afast_launcher_all_apps"));
        Launcher launcher = Robolectric.buildActivity(Launcher.class, allApps).setup().get();
        TestLauncher.awaitLoader();
        idle();
        assertTrue(launcher.isAllAppsOpen());
        launcher.closeAllApps();
        idle();
        launcher.reloadDesktop(); // as after a new grid: the drawer stays closed
        TestLauncher.awaitLoader();
        idle();
        assertFalse(launcher.isAllAppsOpen());
    }

    /** A launcher whose widget host records the ids it frees. */
    private static ArrayList<Integer> recordFreedWidgetIds(Launcher launcher) {
        ArrayList<Integer> freed = new ArrayList<Integer>();
        // The field is replaced by reflection with a host whose deleteAppWidgetId only records the
        // id; the real id is never freed.
        ReflectionHelpers.setField(launcher, "appWidgetHost", new LauncherAppWidgetHost(launcher) {
            @Override
            public void deleteAppWidgetId(int id) {
                freed.add(id);
            }
        });
        return freed;
    }

    private static Intent gestureWidgetRemoved(String component) {
        // A short class name such as ".W" is expanded against its package, so "a.b/.W" becomes
        // a.b/a.b.W and matches the full names stored in the list.
        return new Intent("com.zenlelix.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT")
                .putExtra("extra_widget_componentname", ComponentName.unflattenFromString(component));
    }

    private static Intent brightness(String action, int progress) {
        // The action suffix selects the handler: CHANGE_BRIGHTNESS sets the system level,
        // BY_UPDATA_BRIGHTNESS only the window's.
        return new Intent("com.zenlelix.launcher.ACTION_TOUCHER_" + action).putExtra("extra_change_brightness_progress", progress);
    }

    @Test
    public void broadcastsToTheLauncherHaveTheirEffect() throws Exception {
        Launcher launcher = TestLauncher.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        // Any stored color is replaced with 0xFFFFFF when the wallpaper changes.
        prefs.edit().putInt("pref_desktop_kk_color_wallpaper", 0x336699).commit();
        send(launcher, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(0xFFFFFF, prefs.getInt("pref_desktop_kk_color_wallpaper", 0));

        // The theme broadcast stores its package and name in the launcher's settings.
        send(launcher, new Intent("com.zenlelix.launcher.ACTION_APPLY_THEME").putExtra("EXTRA_THEME_PKG", "com.example.theme")
                .putExtra("EXTRA_THEME_NAME", "Example"));
        assertEquals("com.example.theme", SettingPrefs.getThemePackageName(launcher));
        assertEquals("Example", SettingPrefs.getThemeAppName(launcher));

        ArrayList<Integer> freed = recordFreedWidgetIds(launcher);
        // Entries are "component:id;". Removing a.b/.W, which unflattens to a.b/a.b.W, drops the
        // first entry, frees id 5 through the host and removes 5 from gestureWidgetIds, leaving 7.
        prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", "a.b/a.b.W:5;c.d/c.d.X:7;").commit();
        launcher.gestureWidgetIds.addAll(Arrays.asList(5, 7));
        send(launcher, gestureWidgetRemoved("a.b/.W"));
        assertEquals("c.d/c.d.X:7;", prefs.getString("KEY_GESTURE_WIDGET_CN_ID", null));
        assertEquals(Arrays.asList(5), freed);
        assertEquals(Arrays.asList(7), launcher.gestureWidgetIds);

        // CHANGE_BRIGHTNESS sets the system level, switches to manual mode and sets the window to
        // 128/255, about 0.502.
        send(launcher, brightness("CHANGE_BRIGHTNESS", 128));
        assertEquals(128, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(128 / 255f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        // BY_UPDATA_BRIGHTNESS changes only the window: 51/255 = 0.2, and the system level stays
        // 128.
        send(launcher, brightness("BY_UPDATA_BRIGHTNESS", 51));
        assertEquals(0.2f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(128, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void gestureWidgetListRewriteAndBrightnessValues() throws Exception {
        Launcher launcher = TestLauncher.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        ArrayList<Integer> freed = recordFreedWidgetIds(launcher);
        // Every entry of the component goes, and so does one that is not "component:id".
        prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", "a.b/a.b.W:5;c.d/c.d.X:7;a.b/a.b.W:9;broken;").commit();
        send(launcher, gestureWidgetRemoved("a.b/.W"));
        assertEquals("c.d/c.d.X:7;", prefs.getString("KEY_GESTURE_WIDGET_CN_ID", null));
        // Ids from the matching entries are freed in list order; the broken entry has no id to
        // free.
        assertEquals(Arrays.asList(5, 9), freed);
        // A component with no entry leaves the list as it is, even an entry that would be dropped.
        prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", "c.d/c.d.X:7;broken;").commit();
        send(launcher, gestureWidgetRemoved("e.f/.Y"));
        assertEquals("c.d/c.d.X:7;broken;", prefs.getString("KEY_GESTURE_WIDGET_CN_ID", null));

        // Levels are kept within 1-255; -1 sets nothing and hands the window back to the system's level.
        BrightnessController.applyBrightness(0, launcher);
        // A level of 0 is raised to the minimum of 1.
        assertEquals(1, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // 300 is cut to 255, which gives a window brightness of 255/255 = 1.
        BrightnessController.updateBrightness(300, launcher);
        assertEquals(1f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
        BrightnessController.applyBrightness(-1, launcher);
        assertEquals(1, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // A broadcast without a progress extra acts like -1 and restores BRIGHTNESS_OVERRIDE_NONE
        // on the window.
        send(launcher, new Intent("com.zenlelix.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS"));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    private static SignalStrength asu(int asu) {
        // Only the GSM reading is overridden; every other getter keeps SignalStrength's own
        // result.
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return asu;
            }
        };
    }

    @Test
    public void signalIconFollowsTheSignalAndThePendingNoticeOpensItsLink() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The notice file and the "new" flag are written before the launcher starts, so the notice
        // dialog appears during startup.
        File message = new File(InfoCenterConfigService.getConfigFilePath());
        message.getParentFile().mkdirs();
        Files.write(message.toPath(), "{\"title\":\"News\",\"content\":\"Read on\",\"link\":\"http://example.com/news\"}"
                .getBytes(StandardCharsets.UTF_8));
        UpdateConfigHolder.getInstance(context).getPreferences().edit().putBoolean("pref_information_center_new", true).commit();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // An operator name must be set for bars to show; once it is cleared, even ASU 20 gives no
        // bars.
        telephony.setNetworkOperatorName("Carrier");
        Launcher launcher = TestLauncher.start();

        // With ASU 20 the icon shows four bars, and ASU 8 below gives two.
        telephony.getListener().onSignalStrengthsChanged(asu(20));
        // The first check reads the drawable actually set on the icon view; the later ones read
        // the resource id the launcher stored.
        assertEquals(R.drawable.stat_sys_signal_4, shadowOf(launcher.signalIcon.getDrawable()).getCreatedFromResId());
        telephony.getListener().onSignalStrengthsChanged(asu(8));
        assertEquals(R.drawable.stat_sys_signal_2, launcher.signalIconRes);
        // ASU 99 is "not known" and ASU 0 no signal: no bars.
        telephony.getListener().onSignalStrengthsChanged(asu(99));
        assertEquals(R.drawable.stat_sys_signal_0, launcher.signalIconRes);
        telephony.getListener().onSignalStrengthsChanged(asu(0));
        assertEquals(R.drawable.stat_sys_signal_0, launcher.signalIconRes);
        telephony.setNetworkOperatorName("");
        telephony.getListener().onSignalStrengthsChanged(asu(20));
        assertEquals(R.drawable.stat_sys_signal_0, launcher.signalIconRes);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read on", shadowOf(notice).getMessage().toString());
        // Showing the notice clears the "new" flag, so it is not shown again.
        assertFalse(InfoCenterConfigService.hasNewInformation(context));
        started(launcher);
        // The positive button opens the notice's link as the data of the started activity.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://example.com/news", started(launcher).getDataString());
    }
}
