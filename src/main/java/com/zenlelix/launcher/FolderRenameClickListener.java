package com.zenlelix.launcher;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class Launcher$71 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$71(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Switches the open folder into rename mode. Paging is turned off so a swipe cannot change
   * folders mid-edit. The editor is bound to the current page's folder and filled with its title.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.dismissFolderMenu();
    this$0.folderTitleView.setVisibility(4);
    this$0.folderMenuButton.setVisibility(4);
    this$0.folderRenameBar.setVisibility(0);
    this$0.folderPager.setCanDrag(false);

    FolderCellLayout localFolderCellLayout = (FolderCellLayout) this$0.folderPages.get(this$0.folderPager.getCurrentItem());
    this$0.folderNameEditor.bindFolder(localFolderCellLayout);

    this$0.folderNameEditor.setText(localFolderCellLayout.folderInfo.title);

    this$0.folderNameEditor.setFocusable(true);
    this$0.folderNameEditor.requestFocus();
    this$0.folderNameEditor.setInputType(this$0.folderNameEditor.getInputType() | 0x80000 | 0x2000);

    ((InputMethodManager) this$0.folderNameEditor.getContext().getSystemService("input_method")).toggleSoftInput(2, 2);
  }
}
