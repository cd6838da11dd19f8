package com.zenlelix.launcher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One page of the open folder: the apps of one folder, row by row on the desktop's grid.
 */
public class FolderCellLayout extends CellLayout {
    final FolderInfo folderInfo;
    final FolderIcon icon;
    /** The pager that shows this page. */
    final FolderPager container;
    /** Set when the apps took an order that the folder's icon does not show yet. */
    boolean orderChanged;

    FolderCellLayout(FolderIcon icon, FolderPager container) {
        super(icon.getContext());
        this.icon = icon;
        this.folderInfo = icon.info;
        this.container = container;
        bindItems(folderInfo.contents);
    }

    /** Shows the apps in this order. */
    void bindItems(ArrayList<AppInfo> apps) {
        removeAllViews();
        GridSize grid = LauncherAppState.getInstance().getSettings().getGridSize();
        setGridSize(grid.numColumns, Math.max(grid.numRows, (apps.size() + grid.numColumns - 1) / grid.numColumns));
        for (int i = 0; i < apps.size(); i++) {
            addViewToCell(((Launcher) getContext()).createShortcut(apps.get(i)), i % grid.numColumns, i / grid.numColumns, 1, 1);
        }
    }

    /** Sorts the apps by title and shows them in that order. */
    void rearrange(ArrayList<AppInfo> apps) {
        Collections.sort(apps, LauncherModel.getAppComparator());
        bindItems(apps);
    }

    /** Shows a new order on the folder's icon. */
    void commitChanges() {
        if (orderChanged) {
            icon.updatePreview();
            orderChanged = false;
        }
    }
}
