package com.zenlelix.launcher;

import android.content.Context;

/**
 * The launcher's process-wide state: the model, the icon cache and the settings, made for the
 * application that is running.
 */
public final class LauncherAppState {
    private static Context applicationContext;
    private static LauncherAppState instance;
    private static LauncherProvider launcherProvider;

    private final LauncherModel model;
    private final AppsDataHolder appsData;
    private final LauncherSettings settings;

    private LauncherAppState(Context context) {
        appsData = new AppsDataHolder(context);
        model = new LauncherModel(context, appsData);
        settings = new LauncherSettings(context);
    }

    /** A new application starts with new state. */
    static void setApplicationContext(Context context) {
        applicationContext = context;
        instance = null;
    }

    /** Drops the state, so that the next getInstance makes it anew. */
    static synchronized void reset() {
        instance = null;
    }

    public static synchronized LauncherAppState getInstance() {
        if (instance == null) {
            instance = new LauncherAppState(applicationContext);
        }
        return instance;
    }

    public LauncherModel getModel() {
        return model;
    }

    public AppsDataHolder getAppsData() {
        return appsData;
    }

    public LauncherSettings getSettings() {
        return settings;
    }

    static void setLauncherProvider(LauncherProvider provider) {
        launcherProvider = provider;
    }

    static LauncherProvider getLauncherProvider() {
        return launcherProvider;
    }

    void onTerminate() {
        model.stopLoader();
    }
}
