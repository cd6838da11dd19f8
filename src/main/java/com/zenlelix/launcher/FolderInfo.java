package com.zenlelix.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A folder on the desktop; its items are rows whose container is this folder's id.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<AppInfo> contents = new ArrayList<AppInfo>();
    /** An icon of the user's instead of the preview of the apps (iconType 2). */
    public boolean hasCustomIcon;
    public Bitmap customIcon;
    /** Whether the icon's preview background, not its drawn preview, is the folder's picture. */
    public boolean usesPreviewBackground;

    public FolderInfo() {
        itemType = 2;
    }
}
