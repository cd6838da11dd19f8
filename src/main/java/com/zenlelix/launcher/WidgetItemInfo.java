package com.zenlelix.launcher;

/**
 * Another app's widget dropped on the desktop (itemType 4), yet to be bound: componentName is its
 * provider.
 */
public class WidgetItemInfo extends LauncherShortcutItem {

    public WidgetItemInfo() {
        itemType = 4;
    }
}
