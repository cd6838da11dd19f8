package com.zenlelix.launcher;

import java.util.ArrayList;

/**
 * A folder on the desktop; its items are rows whose container is this folder's id.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<AppInfo> contents = new ArrayList<AppInfo>();

    public FolderInfo() {
        itemType = 2;
    }
}
