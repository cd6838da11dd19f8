package com.zenlelix.launcher.apps;

import android.content.Context;
import android.graphics.Typeface;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * The theme font of the labels. The selection is stored as AppKey.toStorageString gives it,
 * "face;style;source;component;package;": a system face (DEFAULT, SANS_SERIF, SERIF, MONOSPACE)
 * with source "system", or a font file whose path is the source.
 */
public final class FontScanner {

    private static String[] getSelectedFont(Context context) {
        return SettingPrefs.getThemeSelectFont(context).split(";");
    }

    /** The selected typeface, or null when it cannot be had. */
    public static Typeface getTypeface(Context context) {
        String[] font = getSelectedFont(context);
        if (font.length < 3) {
            return null;
        }
        if ("system".equals(font[2])) {
            if ("SANS_SERIF".equals(font[0])) {
                return Typeface.SANS_SERIF;
            } else if ("SERIF".equals(font[0])) {
                return Typeface.SERIF;
            } else if ("MONOSPACE".equals(font[0])) {
                return Typeface.MONOSPACE;
            }
            return Typeface.DEFAULT;
        }
        return new File(font[2]).exists() ? Typeface.createFromFile(font[2]) : null;
    }

    /** The selected style as a Typeface style constant: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public static int getTypefaceStyle(Context context) {
        String[] font = getSelectedFont(context);
        String style = font.length > 1 ? font[1] : "";
        if ("BOLD".equals(style)) {
            return Typeface.BOLD;
        } else if ("ITALIC".equals(style)) {
            return Typeface.ITALIC;
        } else if ("BOLD_ITALIC".equals(style)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }

    /** The font files (.ttf, .otf) in the launcher's fonts folder. */
    public static ArrayList<String> scanFonts() {
        ArrayList<String> fonts = new ArrayList<String>();
        File[] files = new File(StoragePaths.getLauncherDir(), "fonts").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    fonts.add(file.getPath());
                }
            }
        }
        return fonts;
    }
}
