package com.zenlelix.launcher.theme.store.apppick;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the advertising-id client of Google Play services, which is not here: it hands out
 * one random id per install, kept in the app's preferences, where a device would give its
 * advertising id.
 */
public final class AdIdProvider {

    public static AdvertisingIdResult getResult(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertising_id", id).commit();
        }
        return new AdvertisingIdResult(id);
    }

    public static final class AdvertisingIdResult {
        private final String id;

        AdvertisingIdResult(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
