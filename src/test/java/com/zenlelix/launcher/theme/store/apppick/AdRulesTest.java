/*
 * Robolectric tests for rules the ad code relies on: when shouldReloadAds calls for a new load of
 * offers, how MarketRedirectResolver turns a click URL into a market link or null, and that a
 * recorded click stops counting after ten minutes. The reload test reads and writes load
 * timestamps in the "store_pref_file" preferences; the resolver test runs two local servers, one
 * serving the stub data and one serving a page that redirects to itself.
 */
package com.zenlelix.launcher.theme.store.apppick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the ad jobs rest on: when offers reload, how a click URL resolves, how long a click counts. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void offersReloadWhenNoneLoadedLastFailedOrCacheTimePassed() {
        Application app = RuntimeEnvironment.getApplication();
        // On a fresh app nothing has been loaded, so a reload is due.
        assertTrue(BatMobiAdService.shouldReloadAds(app));
        BatMobiAdService.startAdService(app, "agent");
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every service the call started, since the dynamic-offer job need not be the
        // first.
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(DynBatMobiAdService.class.getName()));
        assertFalse(BatMobiAdService.shouldReloadAds(app));
        android.content.SharedPreferences prefs = app.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
        // A dynamic-offer load time of -1 makes a reload due again.
        prefs.edit().putLong("load_dyn_ads_time", -1).commit();
        assertTrue(BatMobiAdService.shouldReloadAds(app));
        // Both timestamps are set exactly one cache period back, so the cache counts as expired.
        long last = System.currentTimeMillis() - BatMobiAdService.getOffersCacheTime();
        prefs.edit().putLong("load_dyn_ads_time", last).putLong("load_bat_ads_time", last).commit();
        assertTrue(BatMobiAdService.shouldReloadAds(app));
    }

    @Test
    public void redirectsResolveToTheMarketAndStopAtPlayOrUnknown() throws Exception {
        java.io.File data = java.nio.file.Files.createTempDirectory("data").toFile();
        new java.io.File(data, "files").mkdirs();
        // The page's script sends the browser back to self.html, so following it never reaches a
        // market link.
        java.nio.file.Files.write(new java.io.File(data, "files/self.html").toPath(), "<script>location.href='{base}/self.html'</script>".getBytes());
        StandInServer server = StandInServer.start(0, new java.io.File("stubs/data"));
        StandInServer self = StandInServer.start(0, data);
        try {
            assertEquals("market://details?id=org.sample.chess",
                    MarketRedirectResolver.resolveRedirectUrl(server.baseUrl() + "/c2s/click?offer=103", "agent"));
            String play = "https://play.google.com/store/apps/details?id=x";
            assertEquals(play, MarketRedirectResolver.resolveRedirectUrl(play, "agent"));
            // An unknown offer does not resolve and gives null.
            assertNull(MarketRedirectResolver.resolveRedirectUrl(server.baseUrl() + "/c2s/click?offer=999", "agent"));
            // A page that points to itself ends unresolved.
            java.util.concurrent.FutureTask<String> cycle = new java.util.concurrent.FutureTask<>(
                    () -> MarketRedirectResolver.resolveRedirectUrl(self.baseUrl() + "/self.html", "agent"));
            new Thread(cycle).start();
            // The resolver runs on its own thread with a 30-second limit, so a redirect loop that
            // never ended would fail the test instead of hanging it; get throws TimeoutException
            // in that case.
            assertNull(cycle.get(30, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            server.stop();
            self.stop();
        }
    }

    @Test
    public void aClickCountsForTenMinutes() throws Exception {
        // Only the side effects are needed here, the singletons reset and the preferences written,
        // so the server is stopped at once.
        AppsTabTest.startStandIn(RuntimeEnvironment.getApplication()).stop();
        AdStatsStore store = AdStatsStore.getInstance(RuntimeEnvironment.getApplication());
        store.recordStat("org.sample.chess", 6);
        assertEquals(6, store.getStatsType("org.sample.chess"));
        // Flags 0 open the stats database read-write, so its rows can be aged by hand.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ad_install.db").getPath(), null, 0);
        ContentValues old = new ContentValues();
        // Ten minutes is 600,000 ms; setting the time 600,001 ms back puts the click just past the
        // window.
        old.put("stats_time", System.currentTimeMillis() - 10 * 60 * 1000 - 1);
        db.update("adstats", old, null, null);
        db.close();
        // An expired click reads as -1, the value for no counted click.
        assertEquals(-1, store.getStatsType("org.sample.chess"));
    }
}
