package com.zenlelix.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The rename bar of the open folder; the keyboard's done key gives the bound folder the name.
 */
public class FolderNameEditor extends EditText {
    private FolderCellLayout page;

    public FolderNameEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindFolder(FolderCellLayout page) {
        this.page = page;
    }

    /** Renames the folder in the tab strip, on its icon and in the database, and ends the rename. */
    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        Launcher launcher = (Launcher) getContext();
        String title = getText().toString().trim();
        if (page != null && title.length() > 0) {
            page.folderInfo.title = title;
            ContentValues values = new ContentValues();
            values.put("title", title);
            LauncherModel.updateItemInDatabase(launcher, values, page.folderInfo);
            page.icon.setTitle(title);
            page.container.refreshPages();
        }
        page = null;
        launcher.folderRenameBar.setVisibility(View.INVISIBLE);
        launcher.folderTitleView.setVisibility(View.VISIBLE);
        launcher.folderMenuButton.setVisibility(View.VISIBLE);
        launcher.folderPager.setCanDrag(true);
    }
}
