package com.zenlelix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the launcher for tests, with the sample apps of stubs/sample_apps.txt installed. */
public final class TestLauncher {
    static final int ICON_ID = 0x7f7f0001;
    private static StandInServer standIn;

    /** Points each server setting that the test has not set at the stand-in server, started once. */
    public static void pointServersAtStandIn(Context context) {
        if (standIn == null) {
            standIn = StandInServer.start(0, new File("stubs/data"));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String host : new String[] {"203.0.113.10", "weather.example", "restcountries.eu", "api.batmobi.net", "sts.batmobi.net"}) {
            if (!prefs.contains("server_" + host)) {
                prefs.edit().putString("server_" + host, standIn.baseUrl()).commit();
            }
        }
    }

    /** Installs the sample apps, but those of the packages to skip, into Robolectric's package manager. */
    public static void installSampleApps(Context context, String... skip) throws IOException {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (String line : Files.readAllLines(Paths.get("stubs/sample_apps.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            ComponentName cn = ComponentName.unflattenFromString(f[0]);
            if (java.util.Arrays.asList(skip).contains(cn.getPackageName())) {
                continue;
            }
            ActivityInfo info = pm.addActivityIfNotPresent(cn);
            info.nonLocalizedLabel = f[1];
            info.applicationInfo.nonLocalizedLabel = f[1];
            info.icon = ICON_ID;
            ShapeDrawable icon = new ShapeDrawable(new OvalShape());
            icon.getPaint().setColor(Color.parseColor(f[2]));
            icon.setIntrinsicWidth(96);
            icon.setIntrinsicHeight(96);
            pm.addDrawableResolution(cn.getPackageName(), ICON_ID, icon);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, main);
            for (String extra : f[3].split(";")) {
                if (extra.isEmpty()) {
                    continue;
                }
                String[] parts = extra.split(",");
                IntentFilter filter = new IntentFilter(parts[0]);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                if (parts.length > 1) {
                    filter.addDataScheme(parts[1]);
                }
                pm.addIntentFilterForActivity(cn, filter);
            }
        }
    }

    /** The launcher with the sample apps installed, started for HOME and loaded. */
    public static Launcher start() throws Exception {
        installSampleApps(RuntimeEnvironment.getApplication());
        return launch();
    }

    /** The activity that the HOME intent resolves to, started as Android starts it, once loaded. */
    public static Launcher launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The usage tracker keeps the context it was first made with; each test gets its own.
        ReflectionHelpers.setStaticField(AppUsageTracker.class, "instance", null);
        pointServersAtStandIn(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        awaitLoader();
        return launcher;
    }

    /** Waits until the loader thread has run what was posted to it, then runs the main thread's tasks. */
    public static void awaitLoader() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LauncherApplication.postToLoader(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("loader did not finish");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app that takes voice searches, and returns its activity. */
    public static ComponentName installVoiceSearch(Context context) {
        ComponentName voice = new ComponentName("com.example.voice", "com.example.voice.Search");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(voice);
        IntentFilter voiceSearch = new IntentFilter(RecognizerIntent.ACTION_WEB_SEARCH);
        voiceSearch.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(voice, voiceSearch);
        return voice;
    }

    /** A finger drawn across the view from one point to another in five moves. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
