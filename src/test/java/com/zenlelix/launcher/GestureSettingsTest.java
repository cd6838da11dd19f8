/*
 * Robolectric tests that check two things for each gesture action picked on the gesture settings
 * screen: the preference summary it shows, and what a swipe, pinch, two-finger drag or double tap
 * on the launcher's workspace then starts. Choices flow from preference clicks through the app
 * chooser and its dialogs or shortcut picker, and are read back by the launcher from the shared
 * preferences. One test installs a key package to switch the premium rows from the premium prompt
 * to the chooser, and follows the screen-off toggle through the device-admin request and its
 * removal. The guide overlay test pauses the choreographer and advances the main looper in fixed
 * slices, so hiding by broadcast and the timed fade are measured on the test clock.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlelix.launcher.gesture.AppChooserActivity;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.wizard.GuideOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** J20, J22: the gesture settings, the gestures on the desktop, the guide overlay. */
@RunWith(RobolectricTestRunner.class)
public class GestureSettingsTest {

    /**
     * Runs the preference's own click handling, so whatever it opens (a dialog, the chooser or the
     * premium prompt) really appears; a key with no preference ends in a NullPointerException.
     */
    private static void click(android.preference.PreferenceActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    /**
     * Takes the activity the settings screen started last, which also removes it from the started
     * queue, builds it as the chooser and clicks the row at the given position. In the first test,
     * row 6 leads to an app list and row 7 to a shortcut picker.
     */
    private static AppChooserActivity chooser(Activity screen, int action) {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(chooser.getListView()).performItemClick(action);
        return chooser;
    }

    /**
     * A vertical drag down the view's middle column; a larger fromY than toY makes it an upward
     * swipe.
     */
    private static void swipe(View view, float fromY, float toY) {
        TestLauncher.drag(view, view.getWidth() / 2f, fromY, view.getWidth() / 2f, toY);
    }

    @Test
    public void chosenSwipeActionsShowOnTheScreenAndRunOnTheDesktop() throws Exception {
        Launcher launcher = TestLauncher.start();
        // Gets past the terms view and lets queued main-thread work finish before settings are
        // opened, since the app dialog below is matched against the launcher's loaded app list.
        launcher.findViewById(R.id.terms_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SettingTapScreenActivity> controller = Robolectric.buildActivity(SettingTapScreenActivity.class).setup();
        SettingTapScreenActivity screen = controller.get();
        Preference up = screen.findPreference("pref_guesture_swipe_up");
        Preference down = screen.findPreference("pref_guesture_swipe_down");
        // Summaries shown before any choice is made.
        assertEquals("All apps", up.getSummary());
        assertEquals("Expand the notification bar", down.getSummary());

        // Swipe up opens an app, swipe down runs a shortcut.
        click(screen, "pref_guesture_swipe_up");
        chooser(screen, 6);
        // Finds Calendar's position in the loaded app list and clicks the dialog item at that
        // index, which assumes the dialog lists apps in the same order; with no Calendar app the
        // loop runs past the end and throws.
        int calendar = 0;
        while (!"Calendar".equals(LauncherAppState.getInstance().getModel().allAppsList.data.get(calendar).title)) {
            calendar++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(calendar);
        click(screen, "pref_guesture_swipe_down");
        AppChooserActivity shortcuts = chooser(screen, 7);
        // A shortcut choice first asks the system for an activity that can create shortcuts.
        Intent pick = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        // Answers the pick with a contacts shortcut creator; the chooser then starts that creator,
        // whose reply supplies the intent and name the gesture will run.
        shadowOf(shortcuts).receiveResult(pick, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName("com.android.contacts", "com.android.contacts.ShortcutActivity")));
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
        shadowOf(shortcuts).receiveResult(shadowOf(shortcuts).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom"));
        // Pausing and resuming the screen is what refreshes the two summaries checked next.
        controller.pause().resume();
        assertEquals("Calendar", up.getSummary());
        assertEquals("Call Mom", down.getSummary());

        Workspace workspace = launcher.workspace;
        // From 80% down to 20% of the height is an upward swipe, so the Calendar choice starts the
        // calendar package.
        swipe(workspace, workspace.getHeight() * 0.8f, workspace.getHeight() * 0.2f);
        assertEquals("com.android.calendar", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // The reverse drag is the downward swipe, and it starts the stored call intent with its
        // tel: data.
        swipe(workspace, workspace.getHeight() * 0.2f, workspace.getHeight() * 0.8f);
        assertEquals(Uri.parse("tel:123"), shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void premiumRowsStayLockedWithoutTheKeyAndScreenOffAsksForDeviceAdmin() throws Exception {
        // Without the key package, the premium rows are disabled and show the premium summary, and
        // clicking one opens TrialEndActivity rather than the chooser.
        SettingTapScreenActivity locked = Robolectric.buildActivity(SettingTapScreenActivity.class).setup().get();
        CheckBoxPreference home = (CheckBoxPreference) locked.findPreference("pref_guesture_home_button_to_turn_off_screen");
        assertFalse(home.isEnabled());
        assertEquals(locked.getString(R.string.pref_premium_summary), home.getSummary());
        click(locked, "pref_guesture_pinch_in"); // the premium prompt instead of the chooser
        assertEquals(TrialEndActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        // A package under the key's name that declares a granted permission; installing it through
        // the shadow package manager is all that unlocks the premium rows here.
        PackageInfo key = new PackageInfo();
        key.packageName = "com.zenlelix.launcher.prokey";
        key.applicationInfo = new ApplicationInfo();
        key.applicationInfo.packageName = key.packageName;
        key.requestedPermissions = new String[] {"com.zenlelix.launcher.PREMIUN_KEY"};
        key.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(key);

        // A fresh screen is built so the unlocked state is read anew; the pinch row now shows
        // "None" and opens the chooser.
        SettingTapScreenActivity open = Robolectric.buildActivity(SettingTapScreenActivity.class).setup().get();
        assertEquals("None", open.findPreference("pref_guesture_pinch_in").getSummary());
        click(open, "pref_guesture_pinch_in");
        assertEquals(AppChooserActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        home = (CheckBoxPreference) open.findPreference("pref_guesture_home_button_to_turn_off_screen");
        // Checking the screen-off box first asks for confirmation; its positive button leads to a
        // device-admin request for DeviceAdminHomeButtonReceiver.
        click(open, "pref_guesture_home_button_to_turn_off_screen");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent admin = shadowOf(open).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", admin.getAction());
        assertEquals(DeviceAdminHomeButtonReceiver.class.getName(),
                ((ComponentName) admin.getParcelableExtra("android.app.extra.DEVICE_ADMIN")).getClassName());
        // The box stays unchecked until the admin request comes back with RESULT_OK.
        assertFalse(home.isChecked());
        shadowOf(open).receiveResult(admin, Activity.RESULT_OK, null);
        assertTrue(home.isChecked());

        // Turned off on a later visit, the screen-off toggle removes the device administrator.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName receiver = new ComponentName(context, DeviceAdminHomeButtonReceiver.class);
        // Marks the receiver active so a later visit starts with the box on; clicking it then
        // turns it off, and the admin is removed.
        shadowOf(dpm).setActiveAdmin(receiver);
        SettingTapScreenActivity later = Robolectric.buildActivity(SettingTapScreenActivity.class).setup().get();
        click(later, "pref_guesture_home_button_to_turn_off_screen");
        assertFalse(dpm.isAdminActive(receiver));
    }

    @Test
    public void guideOverlayShowsItsTipsAndHidesOnBroadcastOrAfterItsDelay() {
        ShadowChoreographer.setPaused(true); // frames, and so the fade, follow the clock
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is the name quoted in the step-2 tip; passing null, as below, is
        // also accepted.
        GuideOverlay overlay = new GuideOverlay(context, "Launcher");
        overlay.configure(context, 480, 800, 40, 300, 300, 60, 300, 80, 0, 0, 20);
        overlay.show();
        // 100 ms of looper time lets the overlay attach before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("Then tap \"Launcher\"", ((TextView) overlay.findViewById(R.id.guide_step2_text)).getText().toString());
        // This broadcast hides the overlay without waiting for its delay.
        context.sendBroadcast(new Intent("com.afast.ACTION_GUIDERVIEW_HIDE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(overlay.isAttachedToWindow());
        overlay.show(); // shown again, it stays up: the hidden one's fade does not remove it
        // Five 50 ms steps, 250 ms in all, give the earlier fade time to finish, so a removal
        // caused by it would show up here.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame a step
        }
        assertTrue(overlay.isAttachedToWindow());

        // Nothing hides this overlay but its own delay.
        GuideOverlay timed = new GuideOverlay(context, null);
        timed.configure(context, 480, 800, 40, 300, 300, 60, 300, 80, 0, 0, 20);
        timed.show();
        // Steps 50 ms at a time until the overlay detaches or 20 s pass, keeping the lowest alpha
        // seen to prove a fade ran before removal.
        long shown = SystemClock.uptimeMillis();
        float faded = 1f;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame a step
            faded = Math.min(faded, timed.getAlpha());
        } while (timed.isAttachedToWindow() && SystemClock.uptimeMillis() - shown < 20000);
        long gone = SystemClock.uptimeMillis() - shown;
        // Removal must fall between 10 s and 20 s after show(); the message gives the measured
        // time.
        assertTrue(gone + " ms", gone >= 10000 && gone < 20000);
        assertTrue(faded < 1f);
    }

    /** Two fingers drawn from (x0, y0) and (x1, y1) by (dx0, dy0) and (dx1, dy1), the second lifted first. */
    private static void twoFingers(View view, float x0, float y0, float x1, float y1, float dx0, float dy0, float dx1, float dy1) {
        // Every event of one gesture shares down time t and follows at fixed offsets: finger 0
        // down, finger 1 down at pointer index 1 at t+10, one move at t+100 with both fingers
        // shifted by their deltas, finger 1 up at t+110, then finger 0 up at t+120. The up events
        // reuse the shifted coordinates.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer 0 keeps the default id 0, so the two fingers have ids 0 and 1.
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index sits in the high bits of the action, so this marks pointer 1 as the
        // one going down; the pointer count becomes 2.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[0].x += dx0;
        at[0].y += dy0;
        at[1].x += dx1;
        at[1].y += dy1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchTwoFingersAndDoubleTapPerformTheirChoices() throws Exception {
        Launcher launcher = TestLauncher.start();
        launcher.findViewById(R.id.terms_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gesture choices are kept as strings under the same keys the settings screen uses.
        SettingPrefs.setPrefString(launcher, "pref_guesture_pinch_out", "11"); // all apps
        SettingPrefs.setPrefString(launcher, "pref_guesture_two_fingers_up", "9"); // system settings
        Workspace workspace = launcher.workspace;
        float x = workspace.getWidth() / 2f;
        float y = workspace.getHeight() / 2f;

        // Fingers 80 px apart each move 100 px outward and end 280 px apart, a pinch out, which
        // opens the drawer.
        twoFingers(workspace, x - 40, y, x + 40, y, -100, 0, 100, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isAllAppsOpen());
        launcher.closeAllApps();
        // A second of looper time lets the drawer finish closing before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both fingers start 200 px below the middle and move up 300 px together, a two-finger
        // swipe up, which starts system settings.
        twoFingers(workspace, x - 60, y + 200, x + 60, y + 200, 0, -300, 0, -300);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // A double tap turns the screen off once the launcher is a device administrator.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                .putBoolean("pref_guesture_desktop_double_tap_to_turn_off_screen", true).commit();
        shadowOf((DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(launcher, DeviceAdminHomeButtonReceiver.class));
        // The preference and the active admin are in place before tapping, and the idle lets
        // pending launcher work finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two taps of 50 ms each, about 100 ms apart, make one double tap.
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A locked keyguard is the sign here that the screen was turned off.
        assertTrue(((KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }
}
