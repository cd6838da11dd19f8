package com.zenlelix.launcher;

import android.content.ComponentName;

/**
 * An item dropped on the desktop that is yet to be made: a shortcut (itemType 1) from the
 * component that creates it.
 */
public class LauncherShortcutItem extends ItemInfo {
    public ComponentName componentName;
}
