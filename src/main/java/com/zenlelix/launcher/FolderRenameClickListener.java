package com.zenlelix.launcher;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FolderRenameClickListener implements View.OnClickListener
{
  final Launcher launcher;

  FolderRenameClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  /**
   * Switches the open folder into rename mode. Paging is turned off so a swipe cannot change
   * folders mid-edit. The editor is bound to the current page's folder and filled with its title.
   */
  @Override
  public final void onClick(View view)
  {
    launcher.dismissFolderMenu();
    launcher.folderTitleView.setVisibility(4);
    launcher.folderMenuButton.setVisibility(4);
    launcher.folderRenameBar.setVisibility(0);
    launcher.folderPager.setCanDrag(false);

    FolderCellLayout page = (FolderCellLayout) launcher.folderPages.get(launcher.folderPager.getCurrentItem());
    launcher.folderNameEditor.bindFolder(page);

    launcher.folderNameEditor.setText(page.folderInfo.title);

    launcher.folderNameEditor.setFocusable(true);
    launcher.folderNameEditor.requestFocus();
    launcher.folderNameEditor.setInputType(launcher.folderNameEditor.getInputType() | 0x80000 | 0x2000);

    ((InputMethodManager) launcher.folderNameEditor.getContext().getSystemService("input_method")).toggleSoftInput(2, 2);
  }
}
