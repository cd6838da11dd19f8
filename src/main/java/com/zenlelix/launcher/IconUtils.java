package com.zenlelix.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.io.File;

/**
 * Brings icons to the launcher's icon size.
 */
public final class IconUtils {

    public static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /** The drawable drawn into a square bitmap of the icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = getIconSize(context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Starts an activity for a result; a missing one only shows a toast. */
    static void startActivityForResultSafely(Launcher launcher, Intent intent, int requestCode) {
        try {
            launcher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** The bitmap scaled to the icon size; one that already has it is returned as it is. */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        int size = getIconSize(context);
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    /** Deletes the cached icons in dir. */
    public static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
