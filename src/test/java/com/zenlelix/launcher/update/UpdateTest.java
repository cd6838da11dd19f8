package com.zenlelix.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.a.d;
import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TrialEndActivity;
import com.zenlelix.launcher.debug.LogWriter;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.Slog;
import com.zenlelix.launcher.util.StoragePaths;
import com.zenlelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J41 update check, notice and info center; J42 premium purchase; J44 debug log. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final List<StandInServer> servers = new ArrayList<StandInServer>();
    private Application app;
    /**
     * The update holder's preferences, read only after the holder reset so that they belong to
     * this test's application.
     */
    private SharedPreferences update;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps statics between tests: the holder must hold this test's preferences.
        Field holder = UpdateConfigHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        // A null static forces getInstance below to build a new holder for this application
        // instead of reusing an earlier test's.
        holder.set(null, null);
        update = UpdateConfigHolder.getInstance(app).getPreferences();
        serve(new File("stubs/data"));
    }

    @After
    public void tearDown() {
        for (StandInServer server : servers) {
            server.stop();
        }
    }

    /** Points the config server's address at a stand-in serving dataDir. */
    private void serve(File dataDir) {
        StandInServer server = StandInServer.start(0, dataDir);
        servers.add(server);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_203.0.113.10", server.baseUrl()).commit();
    }

    /** A stand-in whose launcher config holds these notice fields. */
    private void serveNotice(int id, int min, int max, int group) throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        new File(dir, "files/launcher").mkdirs();
        Files.write(new File(dir, "files/launcher/launcher_config.txt").toPath(), ("{\"version_code\":1,\"message_version\":-1,"
                + "\"notice_id\":" + id + ",\"notice_content\":\"notice " + id + "\",\"notice_show_times\":3,\"notice_min_version\":" + min
                + ",\"notice_max_version\":" + max + ",\"notice_free_paid_all_users\":" + group + "}").getBytes(StandardCharsets.UTF_8));
        serve(dir);
    }

    /** Runs the service on the intent, as Android's worker thread would, then the main thread's tasks. */
    private static void run(Class<? extends android.app.IntentService> type, Intent intent) {
        // setupService runs the service's create step; the intent then goes straight to
        // onHandleIntent instead of a worker thread, so the work is done before this method
        // returns.
        android.app.IntentService service = Robolectric.setupService(type);
        // Only the two service types used in these tests are handled; any other IntentService
        // falls into the cast of the else branch.
        if (service instanceof CheckUpdateService) {
            ((CheckUpdateService) service).onHandleIntent(intent);
        } else {
            ((InfoCenterConfigService) service).onHandleIntent(intent);
        }
        // Idling the main looper runs the handler posts and result-receiver callbacks the service
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest start of the service. */
    private Intent nextStarted(Class<?> type) {
        // Drains the whole started-service queue and keeps the last match, so earlier starts of
        // the same service and starts of other services are discarded; returns null when the
        // service was never started.
        Intent last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                last = intent;
            }
        }
        return last;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String action) {
        // Returns the first scheduled alarm whose pending intent carries the action, or null when
        // none does, which is how a cancelled alarm is detected.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void startCheckStoresNoticeFetchesInfoCenterAndTheAlarmShowsTheNotice() throws Exception {
        // The check service start queued before the test body is replayed here, so the first check
        // runs without any call from the test.
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        // The stamp must fall within the last minute, and the repeating check alarm's interval of
        // 86400000 ms is 24 hours.
        assertTrue(System.currentTimeMillis() - update.getLong("pref_update_timestamp", 0) < 60000);
        assertEquals(86400000L, alarm(app, "com.zenlelix.launcher.ACTION_CHECK_UPDATE").getIntervalMs());
        assertEquals("New themes and wallpapers are in the store.", update.getString("notice_show_msg", null));
        // After the check the stored count is 2; the button press below takes it to 1, and the
        // alarm run after that is the last showing.
        assertEquals(2, update.getInt("notice_show_times", 0));

        // message_version 1 is newer than none: the info-center config and its image are fetched.
        run(InfoCenterConfigService.class, nextStarted(InfoCenterConfigService.class));
        assertTrue(InfoCenterConfigService.readCachedConfig().contains("\"message_version\":1"));
        assertTrue(new File(InfoCenterConfigService.getImageCachePath()).length() > 0);

        // The notice's daily alarm posts it; its tap shows it, and its button counts a showing off.
        ShadowAlarmManager.ScheduledAlarm push = alarm(app, "com.zenlelix.launcher.ACTION_PUSH_MESSAGE");
        // Replays the alarm's saved intent through the check service, which is expected to post
        // the notice notification.
        run(CheckUpdateService.class, shadowOf(push.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Theme store", shadowOf(notification).getContentTitle().toString());
        // The notification's content intent opens the check screen, which shows the stored notice
        // message.
        CheckUpdateActivity shown = Robolectric.buildActivity(CheckUpdateActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("New themes and wallpapers are in the store.", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        shown.findViewById(R.id.btn_mid).performClick();
        assertEquals(1, update.getInt("notice_show_times", 0));
        assertTrue(shown.isFinishing());

        // At its last showing the alarm stops.
        run(CheckUpdateService.class, shadowOf(push.operation).getSavedIntent());
        // No alarm with this action remains scheduled once the last showing has run.
        assertNull(alarm(app, "com.zenlelix.launcher.ACTION_PUSH_MESSAGE"));
    }

    /** A stand-in whose info-center config (version 2) names this image. */
    private void serveMessageImage(String name) throws Exception {
        // The served tree is root/files/launcher/message_notify; the three getParentFile calls
        // below climb from message_notify back to root.
        File notify = new File(Files.createTempDirectory("config").toFile(), "files/launcher/message_notify");
        notify.mkdirs();
        Files.copy(new File("stubs/data/files/picks/icon/notes.png").toPath(), new File(notify, "notes.png").toPath());
        // The {base} placeholder is left in the config text for the service to resolve, and
        // version 2 is newer than the version 1 fetched earlier in the test.
        Files.write(new File(notify, "message_config.txt").toPath(), ("{\"message_version\":2,\"content_image\":\"{base}/launcher/message_notify/"
                + name + "\"}").getBytes(StandardCharsets.UTF_8));
        serve(notify.getParentFile().getParentFile().getParentFile());
        // Requests version 2 and runs the queued fetch at once, so the image cache is updated
        // before the caller checks it.
        InfoCenterConfigService.startConfigFetch(app, 2);
        run(InfoCenterConfigService.class, nextStarted(InfoCenterConfigService.class));
    }

    @Test
    public void infoCenterFetchesEachNewConfigsImageAndKeepsNoneThatFailed() throws Exception {
        File image = new File(InfoCenterConfigService.getImageCachePath());
        // The stub data's image decodes 320 pixels wide and the served notes.png 96, so the
        // decoded width tells which fetch filled the cache.
        InfoCenterConfigService.startConfigFetch(app, 1);
        run(InfoCenterConfigService.class, nextStarted(InfoCenterConfigService.class));
        assertEquals(320, android.graphics.BitmapFactory.decodeFile(image.getPath()).getWidth());
        serveMessageImage("notes.png");
        assertEquals(96, android.graphics.BitmapFactory.decodeFile(image.getPath()).getWidth());
        serveMessageImage("missing.png");
        assertFalse(image.exists());
    }

    @Test
    public void checkScreenShowsChangeLogWithPlayAndDownloadOrUpToDate() throws Exception {
        CheckUpdateActivity screen = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.message);
        // The screen starts a check when it is created and shows this waiting text until the
        // service replies.
        assertEquals("Checking for updates…", message.getText().toString());
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        assertTrue(message.getText().toString().startsWith("Version 1.1"));
        screen.findViewById(R.id.btn_ok).performClick();
        // OK opens this package's store page, and cancel opens the download page under the config
        // server.
        assertEquals("https://play.google.com/store/apps/details?id=com.zenlelix.launcher",
                shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().endsWith("/launcher/download.html"));

        // Installed as version 2, the same config is up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        screen = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        assertEquals("You have the latest version.", ((TextView) screen.findViewById(R.id.message)).getText().toString());
        // With nothing to install, the OK button is hidden.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void fetchesOnceADayUnlessForcedAndNoticesKeepTheirVersionRangeAndGroup() throws Exception {
        List<Integer> replies = new ArrayList<Integer>();
        // Replies reach this receiver through the main looper, so they appear in the list only
        // after run idles it.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                replies.add(resultCode);
            }
        };
        // The first check fetches and replies 0; the second, made right after it, is skipped and
        // sends no reply, so the list stays [0].
        CheckUpdateService.checkUpdate(app, false, false, receiver);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        assertEquals("[0]", replies.toString());
        CheckUpdateService.checkUpdate(app, false, false, receiver);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        assertEquals("within 24 hours nothing is fetched", "[0]", replies.toString());
        // Moving the stamp back 25 hours puts it past the 24-hour window, so the third check
        // fetches again and adds a second 0.
        update.edit().putLong("pref_update_timestamp", System.currentTimeMillis() - 25 * 3600000L).commit();
        CheckUpdateService.checkUpdate(app, false, false, receiver);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        assertEquals("[0, 0]", replies.toString());

        // Version 1 is outside 2-3; a paid-only notice needs the premium key; an all-users one reaches everyone.
        serveNotice(4, 2, 3, 0);
        // These checks pass true as the first flag and still fetch within the 24 hours, as notice
        // 6 being stored at the end shows.
        CheckUpdateService.checkUpdate(app, true, false, null);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        // The stored message is still the earlier notice because notice 4's range of 2 to 3
        // excludes the installed version 1.
        assertEquals("New themes and wallpapers are in the store.", update.getString("notice_show_msg", null));
        serveNotice(5, 1, 1, 2);
        CheckUpdateService.checkUpdate(app, true, false, null);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        // A group 2 notice is refused while no premium key package is installed.
        assertEquals("New themes and wallpapers are in the store.", update.getString("notice_show_msg", null));
        installPremiumKey();
        serveNotice(6, 1, 1, 2);
        CheckUpdateService.checkUpdate(app, true, false, null);
        run(CheckUpdateService.class, nextStarted(CheckUpdateService.class));
        // The same group 2 notice under a new id is accepted now that the key package is present.
        assertEquals("notice 6", update.getString("notice_show_msg", null));
    }

    /**
     * Installs a package that requests the premium permission with the granted flag set, which the
     * notice filter accepts as a premium key.
     */
    private void installPremiumKey() {
        PackageInfo key = new PackageInfo();
        key.packageName = "com.zenlelix.launcher.prokey";
        key.requestedPermissions = new String[] {"com.zenlelix.launcher.PREMIUN_KEY"};
        key.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(key);
    }

    @Test
    public void purchaseScreenAnswersUnpaidUntilATestRecordsThePurchase() throws Exception {
        // The prompt is started as an activity, and its intent is reused to build the purchase
        // screen each time.
        AppUtils.showPremiumPrompt(app);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(TrialEndActivity.class.getName(), prompt.getComponent().getClassName());

        // No Play billing on the device: not supported.
        TrialEndActivity screen = Robolectric.buildActivity(TrialEndActivity.class, prompt).setup().get();
        screen.findViewById(R.id.button_play_store).performClick();
        // Without a billing service that answers the bind action, a tap only shows a toast and
        // closes the screen.
        assertEquals("In-app billing is not supported on this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Registering the billing service with its bind filter makes billing look available to the
        // next screen built.
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        screen = Robolectric.buildActivity(TrialEndActivity.class, prompt).setup().get();
        SharedPreferences purchase = app.getSharedPreferences("PURCHASE_PREFERENCE", Context.MODE_PRIVATE);
        // The default of true makes this check fail unless the flag was stored as false, so the
        // new screen has written not premium.
        assertFalse(purchase.getBoolean("key_ispremium", true));
        screen.findViewById(R.id.button_play_store).performClick();
        assertFalse("the screen waits for the purchase result", screen.isFinishing());
        // A tap starts the purchase flow for a result and keeps the screen open; an OK result with
        // nothing recorded still leaves the flag false.
        Intent buy = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(buy, Activity.RESULT_OK, null);
        assertFalse(purchase.getBoolean("key_ispremium", true));

        screen.findViewById(R.id.button_play_store).performClick();
        // The call before the second result is what turns the flag on, since the same OK result
        // without it left the flag false.
        d.recordPurchase(app, "afast_launcher_prime_features");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(purchase.getBoolean("key_ispremium", false));
        assertTrue(screen.isFinishing());
        // The premium key check is a separate licence and stays closed.
        assertFalse(AppUtils.hasPremiumKey(app, "com.zenlelix.launcher.prokey", "com.zenlelix.launcher.PREMIUN_KEY"));
    }

    @Test
    public void debugLogWritesWhenItsSettingIsOn() throws Exception {
        // The log writer is started from the application's create step, so the setting must be
        // committed before onCreate is called again.
        assertFalse(LogWriter.isStarted());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_help_to_debug", true).commit();
        ((LauncherApplication) app).onCreate();
        try {
            // A line is expected to read a space, tag, two colons and the message, ending in a
            // newline, as the check below shows.
            Slog.log("update", "checked");
            String log = new String(Files.readAllBytes(new File(StoragePaths.getLauncherDir(), "debug.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains(" update::checked\n"));
        } finally {
            // Clearing the writer's static field and turning logging off stop the debug log from
            // carrying into later tests, because statics survive between them.
            Field writer = LogWriter.class.getDeclaredField("writer");
            writer.setAccessible(true);
            writer.set(null, null);
            Slog.loggingEnabled = false;
        }
    }
}
