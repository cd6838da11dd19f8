package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.TextView;

import com.zenlelix.launcher.gesture.AppChooserActivity;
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

    private static void click(android.preference.PreferenceActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    private static AppChooserActivity chooser(Activity screen, int action) {
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(chooser.getListView()).performItemClick(action);
        return chooser;
    }

    private static void swipe(View view, float fromY, float toY) {
        TestLauncher.drag(view, view.getWidth() / 2f, fromY, view.getWidth() / 2f, toY);
    }

    @Test
    public void chosenSwipeActionsShowOnTheScreenAndRunOnTheDesktop() throws Exception {
        Launcher launcher = TestLauncher.start();
        launcher.findViewById(R.id.terms_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SettingTapScreenActivity> controller = Robolectric.buildActivity(SettingTapScreenActivity.class).setup();
        SettingTapScreenActivity screen = controller.get();
        Preference up = screen.findPreference("pref_guesture_swipe_up");
        Preference down = screen.findPreference("pref_guesture_swipe_down");
        assertEquals("All apps", up.getSummary());
        assertEquals("Expand the notification bar", down.getSummary());

        // Swipe up opens an app, swipe down runs a shortcut.
        click(screen, "pref_guesture_swipe_up");
        chooser(screen, 6);
        int calendar = 0;
        while (!"Calendar".equals(LauncherAppState.getInstance().getModel().allAppsList.data.get(calendar).title)) {
            calendar++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(calendar);
        click(screen, "pref_guesture_swipe_down");
        AppChooserActivity shortcuts = chooser(screen, 7);
        Intent pick = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        shadowOf(shortcuts).receiveResult(pick, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setComponent(new ComponentName("com.android.contacts", "com.android.contacts.ShortcutActivity")));
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
        shadowOf(shortcuts).receiveResult(shadowOf(shortcuts).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom"));
        controller.pause().resume();
        assertEquals("Calendar", up.getSummary());
        assertEquals("Call Mom", down.getSummary());

        Workspace workspace = launcher.workspace;
        swipe(workspace, workspace.getHeight() * 0.8f, workspace.getHeight() * 0.2f);
        assertEquals("com.android.calendar", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        swipe(workspace, workspace.getHeight() * 0.2f, workspace.getHeight() * 0.8f);
        assertEquals(Uri.parse("tel:123"), shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void premiumRowsStayLockedWithoutTheKeyAndScreenOffAsksForDeviceAdmin() throws Exception {
        SettingTapScreenActivity locked = Robolectric.buildActivity(SettingTapScreenActivity.class).setup().get();
        CheckBoxPreference home = (CheckBoxPreference) locked.findPreference("pref_guesture_home_button_to_turn_off_screen");
        assertFalse(home.isEnabled());
        assertEquals(locked.getString(R.string.pref_premium_summary), home.getSummary());
        click(locked, "pref_guesture_pinch_in"); // the premium prompt instead of the chooser
        assertEquals(TrialEndActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo key = new PackageInfo();
        key.packageName = "com.zenlelix.launcher.prokey";
        key.applicationInfo = new ApplicationInfo();
        key.applicationInfo.packageName = key.packageName;
        key.requestedPermissions = new String[] {"com.zenlelix.launcher.PREMIUN_KEY"};
        key.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(key);

        SettingTapScreenActivity open = Robolectric.buildActivity(SettingTapScreenActivity.class).setup().get();
        assertEquals("None", open.findPreference("pref_guesture_pinch_in").getSummary());
        click(open, "pref_guesture_pinch_in");
        assertEquals(AppChooserActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        home = (CheckBoxPreference) open.findPreference("pref_guesture_home_button_to_turn_off_screen");
        click(open, "pref_guesture_home_button_to_turn_off_screen");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent admin = shadowOf(open).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", admin.getAction());
        assertEquals(DeviceAdminHomeButtonReceiver.class.getName(),
                ((ComponentName) admin.getParcelableExtra("android.app.extra.DEVICE_ADMIN")).getClassName());
        assertFalse(home.isChecked());
        shadowOf(open).receiveResult(admin, Activity.RESULT_OK, null);
        assertTrue(home.isChecked());
    }

    @Test
    public void guideOverlayShowsItsTipsAndHidesOnBroadcastOrAfterItsDelay() {
        ShadowChoreographer.setPaused(true); // frames, and so the fade, follow the clock
        Context context = RuntimeEnvironment.getApplication();
        GuideOverlay overlay = new GuideOverlay(context, "Launcher");
        overlay.configure(context, 480, 800, 40, 300, 300, 60, 300, 80, 0, 0, 20);
        overlay.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("Then tap \"Launcher\"", ((TextView) overlay.findViewById(R.id.guide_step2_text)).getText().toString());
        context.sendBroadcast(new Intent("com.afast.ACTION_GUIDERVIEW_HIDE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(overlay.isAttachedToWindow());

        GuideOverlay timed = new GuideOverlay(context, null);
        timed.configure(context, 480, 800, 40, 300, 300, 60, 300, 80, 0, 0, 20);
        timed.show();
        long shown = SystemClock.uptimeMillis();
        float faded = 1f;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame a step
            faded = Math.min(faded, timed.getAlpha());
        } while (timed.isAttachedToWindow() && SystemClock.uptimeMillis() - shown < 20000);
        long gone = SystemClock.uptimeMillis() - shown;
        assertTrue(gone + " ms", gone >= 10000 && gone < 20000);
        assertTrue(faded < 1f);
    }
}
