/*
 * Handles the rename entry of the folder menu. It closes the menu and swaps the folder title and
 * menu button for the rename bar. It turns off pager dragging, binds the name editor to the
 * current page's folder with its title, and forces the soft keyboard open.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FolderRenameClickListener implements View.OnClickListener
{
  final Launcher launcher;

  FolderRenameClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onClick(View view)
  {
    launcher.dismissFolderMenu();
    launcher.folderTitleView.setVisibility(View.INVISIBLE);
    launcher.folderMenuButton.setVisibility(View.INVISIBLE);
    launcher.folderRenameBar.setVisibility(View.VISIBLE);
    launcher.folderPager.setCanDrag(false);

    // The page is taken at the pager's current index, so the folder being renamed is the one on
    // screen.
    FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
    launcher.folderNameEditor.bindFolder(page);

    launcher.folderNameEditor.setText(page.folderInfo.title);

    launcher.folderNameEditor.setFocusable(true);
    launcher.folderNameEditor.requestFocus();
    // The editor's existing input type flags are kept, with suggestions turned off and each word
    // capitalized added on.
    launcher.folderNameEditor.setInputType(launcher.folderNameEditor.getInputType()
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    ((InputMethodManager) launcher.folderNameEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
