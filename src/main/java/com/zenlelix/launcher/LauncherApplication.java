/*
 * Sets up process-wide state when the app process starts: records the application context and data
 * directory, creates the app state singleton, writes first-run preferences, optionally starts log
 * writing, triggers an update check and creates the usage tracker. A static background thread with
 * its own Handler forms the loader queue that postToLoader feeds. onTerminate hands off to the app
 * state singleton.
 */
package com.zenlelix.launcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.debug.LogWriter;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.update.CheckUpdateService;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.IOException;

public class LauncherApplication extends Application {

    private static Context instance; // 全局Context，原理是因为Application类是应用最先运行的，所以在我们的代码调用时，该值已经被赋值过了

    private static final HandlerThread loaderThread = new HandlerThread("launcher-loader");

    static {
        loaderThread.start();
    }

    /**
     * Declared after the static block so the thread is already running here; getLooper returns
     * null for a thread that was never started.
     */
    private static final Handler loaderHandler = new Handler(loaderThread.getLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        // Context and data directory are stored before getInstance is first called below.
        LauncherAppState.setApplicationContext(this);
        StoragePaths.appDataDir = getApplicationInfo().dataDir;
        LauncherAppState.getInstance();
        instance = this;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key defaults to true, so the first run after install or after app data is
        // cleared counts as a new install; the flag is then cleared with a synchronous commit.
        boolean isNewInstall = sp.getBoolean("key_new_install", true);
        if (isNewInstall) {
            //初始化第一次运行一些配置
            sp.edit().putBoolean("key_new_install", false).commit();
            sp.edit().putInt("key_primary_version", AppUtils.getVersionCode(instance)).commit();
            SettingPrefs.setDesktopGridRowSize(this, getResources().getInteger(R.integer.config_desktop_grid_new_row));
        }

        // Uses the local value read above, not the preference just overwritten, so the first run
        // still takes this branch.
        if (isNewInstall) {
            Log.e("Test", "我是新用户哦");
        } else if (AppUtils.isUpgradeUser(this)) {
            Log.e("Test", "我是老用户哦");
        }

        postToLoader(new Runnable() {
            public void run() {
            }
        });

        // Log writing starts only when the debug preference is on and it is not already running;
        // an IOException is printed and startup continues.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_help_to_debug", false) && !LogWriter.isStarted()) {
            try {
                LogWriter.start(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CheckUpdateService.checkUpdate(this, true, false, null);

        AppUsageTracker.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LauncherAppState.getInstance().onTerminate();
    }

    public static Context getInstance() {
        return instance;
    }


    /**
     * Runnables run one at a time, in posting order, on the loader thread rather than the main
     * thread.
     */
    public static void postToLoader(Runnable r) {
        loaderHandler.post(r);
    }
}
