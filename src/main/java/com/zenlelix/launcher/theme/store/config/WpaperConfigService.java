package com.zenlelix.launcher.theme.store.config;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.theme.store.model.StoreRecord;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;
import com.zenlelix.launcher.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online wallpaper catalogue of the config server, loaded once a process with its thumbnails:
 * each wallpaper becomes a StoreRecord (imageUrl = image URL, thumbPath = local thumbnail,
 * description = its description).
 */
public final class WpaperConfigService {
    private static final String CONFIG_URL = "http://203.0.113.10/wallpaper/wallpaper_config.txt";
    private static WpaperConfigService instance;

    private final Context context;
    private final ArrayList<StoreRecord> records = new ArrayList<StoreRecord>();
    private boolean loaded;
    private Runnable listener;

    private WpaperConfigService(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    /** The catalogue of this app; the first call starts loading it. */
    public static synchronized WpaperConfigService getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WpaperConfigService(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized List<StoreRecord> getRecords() {
        return new ArrayList<StoreRecord>(records);
    }

    /** listener runs on the main thread once the catalogue is loaded (at once if it is). */
    public synchronized void setListener(Runnable listener) {
        this.listener = listener;
        if (loaded) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    private void load() {
        ArrayList<StoreRecord> list = new ArrayList<StoreRecord>();
        try {
            JSONArray wallpapers = new JSONObject(HttpUtils.fetch(SettingPrefs.serverUrl(context, CONFIG_URL), null))
                    .getJSONArray("wallpapers");
            for (int i = 0; i < wallpapers.length(); i++) {
                JSONObject wallpaper = wallpapers.getJSONObject(i);
                StoreRecord record = new StoreRecord();
                record.imageUrl = wallpaper.optString("image");
                record.thumbPath = WallpaperUtil.getThumbPath(Uri.parse(wallpaper.optString("thumb")));
                record.description = wallpaper.optString("description");
                WallpaperUtil.copyToFile(Uri.parse(SettingPrefs.serverUrl(context, wallpaper.optString("thumb"))), record.thumbPath);
                list.add(record);
            }
        } catch (Exception e) {
            // no catalogue: the online list stays empty
        }
        synchronized (this) {
            records.addAll(list);
            loaded = true;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(listener);
            }
        }
    }
}
