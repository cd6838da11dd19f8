/*
 * Checks the notification toolbar posted by the launcher's service and by the tools notification
 * service, and the More screen that turns the toolbar on or off and picks its slots. The helpers
 * rebuild notification 110's remote views into a frame layout to read slot text and icons. A tap
 * is simulated by sending the slot's existing pending intent and then handing the queued start
 * intent to the service, because Robolectric records starts instead of delivering them. Turning
 * the toolbar off queues starts for both services, so the tests deliver one start for each and
 * rely on each service ignoring the other's operation.
 */
package com.zenlelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenlelix.afastwidget.CleanToastView;
import com.zenlelix.launcher.AllAppsEntry;
import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.LauncherService;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** J30: the notification toolbar, its slots, and its More screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    /**
     * Read when each test instance is created, so every helper uses the current test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private View toolbar() {
        // Null means no toolbar is posted; otherwise the remote views are inflated into a
        // throwaway frame so their children can be looked up.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        // Each call reads the current notification again, so the text and icons reflect the latest
        // post.
        return ((TextView) toolbar().findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) toolbar().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Hands the service the intent that the last start sent, as Android would. */
    private void deliver(Service service) {
        // Takes the oldest queued start, not a chosen one, so callers must deliver starts in the
        // order they were queued.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the toolbar: its pending intent starts the service with the slot's operation. */
    private void tap(Service service, int id) throws Exception {
        // The search slot and the fifth parent are looked up with request codes 6 and 10; every
        // other slot uses its view id as the request code.
        int request = id == R.id.tools_notify_search ? 6 : id == R.id.tools_notify_parent5 ? 10 : id;
        // FLAG_NO_CREATE only returns a pending intent that was already made with the same request
        // code and action, so the tap fails if the toolbar never registered that slot.
        PendingIntent.getService(app, request, new Intent(service instanceof LauncherService
                ? "com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION" : "com.afast.ACTION_NOTIFICATION").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE).send();
        deliver(service);
    }

    @Test
    public void launcherPostsToolbarMoreScreenTurnsItOffAndOnAndItsSlotsWork() throws Exception {
        // Async tasks started by the code under test run inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MB total and 2048 MB free, so 2048 MB is in use for the boost below.
        memory.totalMem = 4096L << 20;
        memory.availMem = 2048L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        Launcher launcher = TestLauncher.start();
        // Starts queued by the first launch are dropped, so the launcher service start from the
        // recreate can be found below.
        shadowOf(app).clearStartedServices();
        launcher.recreate();
        Service service = Robolectric.buildService(LauncherService.class).create().get();
        Intent start = shadowOf(app).getNextStartedService();
        // Skips starts of other services until the launcher service's own start intent comes up.
        while (!LauncherService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        service.onStartCommand(start, 0, 1);
        assertEquals("All apps", text(R.id.tools_notify_text1));
        assertEquals("Wi-Fi", text(R.id.tools_notify_text2));
        assertEquals("Data", text(R.id.tools_notify_text3));
        assertEquals("Torch", text(R.id.tools_notify_text4));
        assertEquals("Boost", text(R.id.tools_notify_text6));

        NotificationToolbarMoreActivity more = Robolectric.buildActivity(NotificationToolbarMoreActivity.class).setup().get();
        Switch enable = (Switch) more.findViewById(R.id.enable_notification_toolbar);
        // Switching off queues two starts, and both are delivered before checking that
        // notification 110 is gone.
        enable.setChecked(false);
        deliver(service);
        deliver(service); // the 9 for NotificationService, which this service ignores
        assertNull(toolbar());
        enable.setChecked(true);
        deliver(service);

        // Slot 2 is Wi-Fi: the tap turns it on and the repost shows the on icon.
        tap(service, R.id.tools_notify_parent2);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.switch_wifi_on, icon(R.id.tools_notify_image2));
        tap(service, R.id.tools_notify_parent3);
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertEquals(R.drawable.switch_network_on, icon(R.id.tools_notify_image3));
        // Two taps on the torch slot turn it on and then off, and each repost shows the matching
        // icon.
        tap(service, R.id.tools_notify_parent4);
        assertEquals(R.drawable.switch_flash_light_state_on, icon(R.id.tools_notify_image4));
        tap(service, R.id.tools_notify_parent4);
        assertEquals(R.drawable.switch_flash_light_state_off, icon(R.id.tools_notify_image4));

        // The boost compares used memory with the last clean's.
        app.getSharedPreferences("cleanup_widget_pref", 0).edit().putLong("RemainMemorySize", 3072L << 20).commit();
        tap(service, R.id.tools_notify_parent6);
        View toast = null;
        // Keeps the last clean-toast view among all windows added, since other windows may be
        // present.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            toast = view instanceof CleanToastView ? view : toast;
        }
        assertEquals("Released 1024 MB", ((TextView) toast.findViewById(R.id.message_textview)).getText().toString());

        // The all-apps view starts hidden; the first slot starts an activity with the all-apps
        // extra and the view becomes visible.
        assertTrue(Launcher.instance.findViewById(R.id.all_apps).getVisibility() != View.VISIBLE);
        tap(service, R.id.tools_notify_parent1);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXTRA_IS_START_ALL_APPS", false));
        assertEquals(View.VISIBLE, Launcher.instance.findViewById(R.id.all_apps).getVisibility());
        tap(service, R.id.tools_notify_search);
        // The search slot's broadcast is expected to carry the all-apps extra as the int 1.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                .getIntExtra("EXTRA_IS_START_ALL_APPS", 0));
        tap(service, R.id.tools_notify_parent5);
        assertEquals(NotificationToolbarMoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Keeps the camera that the torch opens. */
    @Implements(Camera.class)
    public static class RecordingCamera extends ShadowCamera {
        /**
         * Static so that the test can reach the camera after the service has opened it; it is
         * overwritten on each open.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to the usual shadow open and keeps the camera it returns.
            return opened = ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = RecordingCamera.class)
    public void torchTurnedOnWithoutTheToolbarGoesOffWhenTheServiceStops() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        // Operation 4 is sent straight to the service with no toolbar posted; the recorded camera
        // must be previewing, then released once the controller destroys the service.
        controller.get().onStartCommand(new Intent("com.afast.ACTION_NOTIFICATION").putExtra("extra_tools_notify_operation", 4), 0, 1);
        assertTrue(shadowOf(RecordingCamera.opened).isPreviewing());
        controller.destroy();
        assertTrue(shadowOf(RecordingCamera.opened).isReleased());
    }

    @Test
    public void doneRepostsToolbarWithTheChosenSlotsAndAnAppSlotStartsTheApp() throws Exception {
        TestLauncher.start();
        NotificationToolbarMoreActivity more = Robolectric.buildActivity(NotificationToolbarMoreActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView slot1 = (ListView) more.findViewById(R.id.notification_tabs1);
        // Scrolls slot 1's list so the browser entry is among the children laid out after the
        // idle, since only laid-out children are searched.
        slot1.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < slot1.getChildCount(); i++) {
            if ("Browser".equals(String.valueOf(((AllAppsEntry) slot1.getChildAt(i).getTag()).title))) {
                slot1.getChildAt(i).performClick();
            }
        }
        // Earlier starts are cleared, so the first start delivered is the one that Done sends.
        shadowOf(app).clearStartedServices();
        more.findViewById(R.id.done).performClick();
        assertTrue(more.isFinishing());
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        Service service = controller.get();
        deliver(service);
        assertEquals("Browser", text(R.id.tools_notify_text1));
        assertEquals("Boost", text(R.id.tools_notify_text6));
        tap(service, R.id.tools_notify_parent1);
        // The app slot starts an activity of the chosen package.
        assertEquals("com.android.browser", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Once the app is uninstalled, a tap on its slot only says so.
        shadowOf(app.getPackageManager()).removePackage("com.android.browser");
        // With activity checking on, starting a missing activity fails, and the service is
        // expected to show the not-found toast instead.
        shadowOf(app).checkActivities(true);
        tap(service, R.id.tools_notify_parent1);
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());

        // An entry that names no installed app leaves its slot empty; the others keep their places.
        SettingPrefs.setNotificationToolbarMore(app, "com.example.gone/.Gone;TAB_WIFI;");
        // The service is started directly with the new setting in place, and its post shows slot 1
        // empty while slot 2 keeps Wi-Fi.
        service.onStartCommand(new Intent("com.afast.ACTION_NOTIFICATION").putExtra("extra_tools_notify_operation", 8), 0, 2);
        assertEquals("", text(R.id.tools_notify_text1));
        assertEquals("Wi-Fi", text(R.id.tools_notify_text2));

        // Turning the toolbar off stops this service too (Android then destroys it): a connectivity change posts nothing.
        ((Switch) Robolectric.buildActivity(NotificationToolbarMoreActivity.class).setup().get().findViewById(R.id.enable_notification_toolbar)).setChecked(false);
        deliver(service); // the 101 for LauncherService, which this service ignores
        deliver(service);
        // isStoppedBySelf shows that the service stopped itself, and destroy then does what
        // Android would do next.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // After destruction a connectivity broadcast must not post the toolbar again, so no
        // notification 110 is found.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar());
    }
}
