package com.zenlelix.launcher.theme.store.apppick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;
import com.zenlelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J38-J39: the apps tab with picks and offers, a tap on each kind, the click stats and the install report. */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
    private StandInServer server;
    private Application app;

    /** Starts the stand-in and points every server setting at it; forgets singletons of earlier tests. */
    static StandInServer startStandIn(Application app) throws Exception {
        for (Class<?> c : new Class<?>[] {AdStatsStore.class, StatsReporter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        for (String host : new String[] {"203.0.113.10", "api.batmobi.net", "sts.batmobi.net"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_" + host, server.baseUrl()).commit();
        }
        return server;
    }

    /** Runs the main looper until the launched activity shows, while background tasks finish. */
    static Intent awaitStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startStandIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsOffersAndPicksAndOpensEachKind() throws Exception {
        Robolectric.buildService(DynBatMobiAdService.class).create().get()
                .onHandleIntent(new Intent().putExtra("EXTRA_USERAGENT", "test-agent"));
        AdAppRecommendActivity tab = Robolectric.buildActivity(AdAppRecommendActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(R.id.picks_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AdAppRecommendActivity.PickBean) list.getAdapter().getItem(i)).title);
        }
        // Offers for the device's country first, then the bundled picks.
        assertEquals(List.of("Sample Notes", "Pocket Compass", "Chess Club", "Daily Recipes", "Bright Torch",
                "Weather Radar", "Smart Calculator", "Sample Notes"), titles);
        NetworkImageView icon = (NetworkImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.NetworkImageView);
        assertEquals(server.baseUrl() + "/ads/icon/compass.png", icon.getImageURL());
        assertTrue(new File(BatMobiAdService.getAdCachePath() + "icon/org.sample.compass").exists());

        // A market pick opens its market page.
        list.getAdapter().getView(5, null, list).performClick();
        assertEquals(Uri.parse("market://details?id=org.sample.weatherradar"), awaitStartedActivity(app).getData());
        // A redirect pick is resolved through the ad network's click route.
        list.getAdapter().getView(7, null, list).performClick();
        assertEquals(Uri.parse("market://details?id=org.sample.notes"), awaitStartedActivity(app).getData());
        // An offer: the click is recorded and reported, then its click URL is resolved and opened.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Uri.parse("market://details?id=org.sample.compass"), awaitStartedActivity(app).getData());
        for (int i = 0; i < 200 && server.statsRequests().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Map<String, String> stats = server.statsRequests().get(0);
        assertEquals("ad_click", stats.get("f_name"));
        assertEquals("102", stats.get("C1"));

        // Installing that app reports where its offer was clicked.
        TestLauncher.start();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.sample.compass")));
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("SessionTracker").stream()
                .noneMatch(l -> l.msg.equals("event installed_ad_from_apppick")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowLog.getLogsForTag("SessionTracker").stream().anyMatch(l -> l.msg.equals("event installed_ad_from_apppick")));
    }
}
