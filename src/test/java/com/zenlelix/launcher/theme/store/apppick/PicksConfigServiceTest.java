package com.zenlelix.launcher.theme.store.apppick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenlelix.launcher.util.StoragePaths;
import com.zenlelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** J39: the picks config download saves a newer config with its icons and tells that it is new. */
@RunWith(RobolectricTestRunner.class)
public class PicksConfigServiceTest {

    /**
     * Collects the action of every broadcast the application has sent so far, in send order; the
     * list only grows, so later checks also see earlier broadcasts.
     */
    private static List<String> broadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void savesNewerConfigAndIconsAndSaysItIsNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = AppsTabTest.startStandIn(app);
        try {
            AppPicksConfigService service = Robolectric.buildService(AppPicksConfigService.class).create().get();
            // Version 1 is sent as the version already held, so with the only-if-new extra the
            // served config counts as newer and the is-new broadcast is expected.
            service.onHandleIntent(new Intent("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG").putExtra("extra_picks_version", 1)
                    .putExtra("extra_picks_only_if_new_version", true));
            assertTrue(broadcasts(app).contains("com.zenlelix.launcher.ACTION_APP_PICKS_IS_NEW"));

            service.onHandleIntent(new Intent("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG").putExtra("extra_picks_version", 1));
            String dir = StoragePaths.getLauncherDir() + "/.picks/";
            // The served config is version 2, so the saved file is searched for that exact text
            // after the second, unflagged request.
            assertTrue(new String(Files.readAllBytes(new File(dir + "app_picks_config").toPath()), "UTF-8").contains("\"config_version\": 2"));
            assertTrue(new File(AppPicksConfigService.getIconPath("org.sample.calculator")).length() > 0);
            // The default of 0 comes back if nothing was stored, so 2 here means the newer version
            // was recorded.
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("extra_picks_version", 0));
            assertTrue(broadcasts(app).contains("com.kk.launcher.ACTION_UPDATE_APP_PICKS"));
        } finally {
            server.stop();
        }
    }
}
