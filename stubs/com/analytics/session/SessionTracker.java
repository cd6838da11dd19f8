package com.analytics.session;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK that the launcher reports sessions and events to. It sends
 * nothing anywhere: it logs what it is given.
 */
public final class SessionTracker {
    private static final String TAG = "SessionTracker";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, ?> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
