package com.zenlelix.launcher.desktop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlelix.launcher.LauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The titles and icons that the user gave apps in the item editor, per component: the titles in
 * the preferences "custom_icons", the icons as PNG files in files/custom_icons. The icon cache
 * takes them instead of the apps' own.
 */
public final class CustomIconManager {
    private final Context context;

    private CustomIconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CustomIconManager getInstance(Context context) {
        return new CustomIconManager(context);
    }

    private SharedPreferences titles() {
        return context.getSharedPreferences("custom_icons", Context.MODE_PRIVATE);
    }

    private static File iconFile(Context context, String pkg, String cls) {
        return new File(new File(context.getFilesDir(), "custom_icons"), pkg + "_" + cls + ".png");
    }

    public boolean saveTitle(String pkg, String cls, String title) {
        return titles().edit().putString(pkg + "/" + cls, title).commit();
    }

    /** The title the user gave the component, or null. */
    public String getTitle(String pkg, String cls) {
        return titles().getString(pkg + "/" + cls, null);
    }

    public static void saveIcon(Bitmap icon, String pkg, String cls) {
        File file = iconFile(LauncherApplication.getInstance(), pkg, cls);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** The icon the user gave the component, or null. */
    public Bitmap getIcon(String pkg, String cls) {
        File file = iconFile(context, pkg, cls);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Back to the component's own title and icon. */
    public void resetIcon(String pkg, String cls) {
        titles().edit().remove(pkg + "/" + cls).commit();
        iconFile(context, pkg, cls).delete();
    }
}
