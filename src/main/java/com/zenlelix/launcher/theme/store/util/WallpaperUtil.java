package com.zenlelix.launcher.theme.store.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.theme.store.WallpaperViewPagerActivity;
import com.zenlelix.launcher.util.IoUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local wallpapers: downloaded images in the store's wallpaper folder, thumbnails beside them. */
public final class WallpaperUtil {

    private static String getDir() {
        return StoragePaths.getStoreDir() + "/wallpaper/";
    }

    public static void init() {
        new File(getDir() + ".thumb").mkdirs();
    }

    /** The local wallpapers' paths, by name. */
    public static List<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = new File(getDir()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().indexOf('.') > 0) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /** Where the image at uri is kept once downloaded. */
    public static String getLocalPath(Uri uri) {
        return getDir() + uri.getLastPathSegment();
    }

    public static String getThumbPath(Uri uri) {
        return getDir() + ".thumb/" + uri.getLastPathSegment();
    }

    /** Down to the screen's height, as the wallpaper is set. */
    public static Bitmap toWallpaperBitmap(Bitmap bitmap) {
        return WallpaperViewPagerActivity.scaleToScreen(bitmap);
    }

    /** A small copy of the image for a list, about size pixels wide. */
    public static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, options.outWidth / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A GET of the image at uri (through the server setting); first is null when it fails. */
    public static Pair<InputStream, HttpURLConnection> openStream(Context context, Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SettingPrefs.serverUrl(context, uri.toString())).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return Pair.create(connection.getInputStream(), connection);
        } catch (IOException e) {
            return Pair.create(null, connection);
        }
    }

    /** Copies the image at source, a file or a web address, to path. */
    public static void copyToFile(Uri source, String path) throws IOException {
        InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : new URL(source.toString()).openStream();
        OutputStream out = null;
        try {
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
