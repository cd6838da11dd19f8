package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class Launcher$68 extends AnimatorListenerAdapter
{
  final Launcher this$0;
  private final FolderIcon val$folderIcon;
  private final FolderInfo val$folderInfo;

  Launcher$68(Launcher paramLauncher, FolderIcon paramFolderIcon, FolderInfo paramFolderInfo)
  {
    this$0 = paramLauncher;
    val$folderIcon = paramFolderIcon;
    val$folderInfo = paramFolderInfo;
  }

  /**
   * The view is detached only while a workspace exists. The folder is deleted from the model in
   * every case.
   */
  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    if (Launcher.sWorkspace != null) {
      Launcher.sWorkspace.getParentLayout(val$folderIcon).removeView(val$folderIcon);
    }
    LauncherModel.deleteFolder(this$0, val$folderInfo);
  }
}
