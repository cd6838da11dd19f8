package com.zenlelix.launcher;

/**
 * What a dragged desktop item is, for its removal.
 */
final class DraggedItemKind {

    /** An app or a shortcut. */
    static boolean isWorkspaceShortcut(DropTarget.DragObject d) {
        return d.dragInfo instanceof AppInfo;
    }

    static boolean isWorkspaceFolder(DropTarget.DragObject d) {
        return d.dragInfo instanceof FolderInfo;
    }

    /** Another app's widget or a built-in one. */
    static boolean isWorkspaceWidget(DropTarget.DragObject d) {
        return d.dragInfo instanceof LauncherItemInfo;
    }
}
