package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.launcher.apps.AppUsageTracker;

import java.util.Collections;

final class FolderSortByUsageClickListener implements View.OnClickListener
{
  final Launcher launcher;

  FolderSortByUsageClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  /**
   * Sorts the folder by usage rank. The sort rewrites folderInfo.contents in place. Unlike
   * FolderSortClickListener, it does not add the folder to the sorted-folder set.
   */
  @Override
  public final void onClick(View view)
  {
    launcher.dismissFolderMenu();

    FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
    FolderInfo folderInfo = launcher.folderPages.get(launcher.folderPager.getCurrentItem()).folderInfo;

    Collections.sort(folderInfo.contents, AppUsageTracker.getInstance(launcher.getApplicationContext()).getRankComparator());
    page.bindItems(folderInfo.contents);

    page.container.refreshPages();
    page.container.saveOrder();

    page.orderChanged = true;
    page.commitChanges();
  }
}
