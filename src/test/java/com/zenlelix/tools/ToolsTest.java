/*
 * Robolectric tests of the hibernate screen and the root tools. The first test fakes one running
 * process, waits for the list to fill, checks one row and hibernates it by hand. It then checks
 * the guide window, the app-details intent and the accessibility service's click. Last, it pauses
 * and resumes twice and checks that the list reloads to the same rows. The second test checks that
 * component toggling is refused without root, that system apps are picked by their flag, and that
 * an app entry follows the package manager's enabled state.
 */
package com.zenlelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.accessibility.NotificationAccessibilityService;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** J31-J32: hibernate, the force-stop guide, and the root tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The application context from the test runner; both tests and the windows helper read its
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view (null convertView) for the position and reads its R.id.app_name
     * text, so section rows and app rows are read the same way.
     */
    private static String label(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void hibernateListsRunningAndIdleAppsAndOpensTheCheckedOnesDetails() throws Exception {
        TestLauncher.installSampleApps(app);
        // One running process for com.android.music, with pid 9, so Music falls under the running
        // section and the other sample apps fall under the idle one.
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo("com.android.music", 9, new String[] {"com.android.music"});
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(music));
        // setup() drives the activity through create, start and resume.
        ActivityController<HibernateActivity> controller = Robolectric.buildActivity(HibernateActivity.class).setup();
        HibernateActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.hibernate_list);
        // Polls up to 50 times, 100 ms apart (about 5 s), because the adapter is set later than
        // setup() returns; idling the main looper runs whatever was posted to set it.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Running apps", label(list, 0));
        assertEquals("Music", label(list, 1));
        assertEquals("Idle apps", label(list, 2));
        // 15 counts the section rows and the app rows together.
        assertEquals(15, list.getAdapter().getCount());

        // With no row checked, hibernate only shows the please_select toast.
        screen.findViewById(R.id.hibernate).performClick();
        assertEquals(screen.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        // Clicking row 1 (Music) checks it, so the next hibernate click reaches the dialog.
        list.getAdapter().getView(1, null, list).performClick();
        screen.findViewById(R.id.hibernate).performClick();
        // The accessibility service is off: the dialog offers to force-stop by hand, with the guide over the
        // details screen (frames wait for the clock here, so the guide's fade waits too).
        ShadowChoreographer.setPaused(true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the dialog button: the guide window and the details activity.
        shadowOf(Looper.getMainLooper()).idle();
        View guide = null;
        // Keeps the last ForceStopGuiderView among all window views, so if several were added the
        // newest one is checked.
        for (View view : windows()) {
            guide = view instanceof ForceStopGuiderView ? view : guide;
        }
        assertNotNull(guide);
        // getNextStartedActivity also consumes the intent it returns.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.android.music", details.getDataString());
        // hibernating is static, so its value outlives this activity; the service step below runs
        // while it is set.
        assertTrue(HibernateActivity.hibernating);

        // While hibernating, the service presses Force stop on the details screen.
        NotificationAccessibilityService service = Robolectric.setupService(NotificationAccessibilityService.class);
        // A two-node tree: a root with one enabled child whose text is "Force stop". The service
        // sees it as the active window when the window-state event arrives.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo forceStop = AccessibilityNodeInfo.obtain();
        forceStop.setText("Force stop");
        forceStop.setEnabled(true);
        shadowOf(root).addChild(forceStop);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // Exactly one action, a click, was performed on the child.
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());

        // Back on the hibernate screen (twice in a row), the list reloads: while it loads, the adapter holds the
        // rows the list was told of, and no row comes twice. The guide goes (a second of frames, short of the 5 s
        // before its fade).
        controller.pause().resume().pause().resume();
        // The loop ends once the adapter has rows again. On each pass, the ListView's own count
        // must match the adapter's, so the list never holds a count that the adapter has outgrown.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            assertEquals(list.getCount(), list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the clock by one second so the guide's removal runs well before its 5 s fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(windows().contains(guide));
        // Still 15 after two reloads, so no row was added twice.
        assertEquals(15, list.getAdapter().getCount());
    }

    /**
     * The guide is added as its own window, not into the activity's view tree, so it is found
     * through the shadow window manager's view list.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void rootToolsToggleOnlyWithRootListSystemAppsAndReadEntries() throws Exception {
        // Robolectric offers no root, so the toggle returns false and shows the root_only toast.
        assertFalse(ComponentToggler.setAppEnabled(app, false, "com.android.music", "com.android.music.MusicBrowserActivity"));
        assertEquals(app.getString(R.string.root_only), ShadowToast.getTextOfLatestToast());

        // A package flagged FLAG_SYSTEM, installed by hand. The sample apps lack the flag, so the
        // lister must choose by flag.
        PackageInfo system = new PackageInfo();
        system.packageName = "com.android.phone";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = "com.android.phone";
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
        TestLauncher.installSampleApps(app);
        List<String> systemApps = SystemAppLister.getSystemAppPackages(app.getPackageManager());
        assertTrue(systemApps.contains("com.android.phone"));
        assertFalse(systemApps.contains("com.android.music"));

        PackageManager pm = app.getPackageManager();
        ResolveInfo info = pm.resolveActivity(new Intent().setComponent(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity")), 0);
        // Points sourceDir at an empty temp file that exists on disk.
        info.activityInfo.applicationInfo.sourceDir = java.io.File.createTempFile("music", ".apk").getPath();
        // The entry is built while the component is enabled. The check at the next step shows that
        // isEnabled reads the current setting, not one captured at construction.
        AppEntry entry = new AppEntry(new StartupFragment.Host(app), info, pm);
        assertTrue(entry.isEnabled());
        pm.setComponentEnabledSetting(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(entry.isEnabled());
        // The label is only available after loadLabel is called with a context.
        entry.loadLabel(app);
        assertEquals("Music", entry.getLabel());
    }
}
