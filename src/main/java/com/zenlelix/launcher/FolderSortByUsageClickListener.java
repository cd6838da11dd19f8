package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.launcher.apps.AppUsageTracker;

import java.util.Collections;

final class Launcher$73 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$73(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Sorts the folder by usage rank. The sort rewrites folderInfo.contents in place. Unlike
   * Launcher$72, it does not add the folder to the sorted-folder set.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.dismissFolderMenu();

    FolderCellLayout localFolderCellLayout = (FolderCellLayout) this$0.folderPages.get(this$0.folderPager.getCurrentItem());
    FolderInfo localFolderInfo = ((FolderCellLayout) this$0.folderPages.get(this$0.folderPager.getCurrentItem())).folderInfo;

    Collections.sort(localFolderInfo.contents, AppUsageTracker.getInstance(this$0.getApplicationContext()).getRankComparator());
    localFolderCellLayout.bindItems(localFolderInfo.contents);

    localFolderCellLayout.container.refreshPages();
    localFolderCellLayout.container.saveOrder();

    localFolderCellLayout.orderChanged = true;
    localFolderCellLayout.commitChanges();
  }
}
