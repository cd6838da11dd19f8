/*
 * Keeps the online theme catalogue in a local folder. update, on a background thread, fetches the
 * catalogue JSON and downloads every theme's preview into the preview folder. It then writes the
 * JSON to the catalogue file and posts done to the main thread. loadConfig reads that file back,
 * and getPreviewPath finds a theme's preview by package name, so both see only what the last
 * successful update left.
 */
package com.zenlelix.launcher.theme.store.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.HttpUtils;
import com.zenlelix.launcher.util.IoUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online theme catalogue of the config server, kept in a file with each theme's preview for
 * the online themes list.
 */
public final class ThemeConfigService {
    private static final String CONFIG_URL = "http://203.0.113.10/theme/theme_config.txt";

    private static String getDir() {
        return StoragePaths.getStoreDir() + "/theme/";
    }

    /** The catalogue as last downloaded; throws when none was. */
    public static String loadConfig() throws IOException {
        File file = new File(getDir() + "theme_config");
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length. The loop stops once it is full or read
            // returns nothing more, and the string uses only the count actually read.
            byte[] buffer = new byte[(int) file.length()];
            int count = 0;
            for (int n; count < buffer.length && (n = in.read(buffer, count, buffer.length - count)) > 0; ) {
                count += n;
            }
            return new String(buffer, 0, count, "UTF-8");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** The downloaded preview image of the theme, or null. */
    public static String getPreviewPath(String packageName) {
        File preview = new File(getDir() + "preview/" + packageName);
        // Returns null when no preview was downloaded, or when a failed download deleted it.
        return preview.exists() ? preview.getPath() : null;
    }

    /** Downloads the catalogue and its previews off the main thread; done runs on it after a success. */
    public static void update(final Context context, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The address goes through the server setting before the fetch. A fetch or
                    // parse failure jumps to the catch before anything is written, so the old
                    // catalogue file stays.
                    String json = HttpUtils.fetch(SettingPrefs.serverUrl(context, CONFIG_URL), null);
                    JSONArray themes = new JSONObject(json).getJSONArray("themes");
                    // FileOutputStream does not create folders, so the folder is made before any
                    // preview download.
                    new File(getDir() + "preview").mkdirs();
                    for (int i = 0; i < themes.length(); i++) {
                        JSONObject theme = themes.getJSONObject(i);
                        download(SettingPrefs.serverUrl(context, theme.optString("theme_preview")),
                                new File(getDir() + "preview/" + new File(theme.optString("package_name")).getName()));
                    }
                    // Written only after the preview loop. A failed preview does not stop the
                    // loop, because download catches its own IOException.
                    OutputStream out = new FileOutputStream(getDir() + "theme_config");
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    new Handler(Looper.getMainLooper()).post(done);
                } catch (Exception e) {
                    // no catalogue: the list keeps what it has
                }
            }
        }).start();
    }

    private static void download(String url, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // An IOException deletes the file, removing a partly written preview or an older copy
            // at that path.
            file.delete();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
