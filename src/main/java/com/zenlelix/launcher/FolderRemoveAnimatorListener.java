/*
 * After a folder-removal animation ends, detaches the folder icon from its parent layout in the
 * workspace and deletes the folder through LauncherModel.
 */
package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FolderRemoveAnimatorListener extends AnimatorListenerAdapter
{
  final Launcher launcher;
  private final FolderIcon folderIcon;
  private final FolderInfo folderInfo;

  FolderRemoveAnimatorListener(Launcher launcher, FolderIcon folderIcon, FolderInfo folderInfo)
  {
    this.launcher = launcher;
    this.folderIcon = folderIcon;
    this.folderInfo = folderInfo;
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    // With no workspace the icon is left where it is, but the folder is still deleted from the
    // model.
    if (Launcher.sWorkspace != null) {
      Launcher.sWorkspace.getParentLayout(folderIcon).removeView(folderIcon);
    }
    LauncherModel.deleteFolder(launcher, folderInfo);
  }
}
