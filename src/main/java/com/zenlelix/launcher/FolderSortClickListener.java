/*
 * Handles the sort entry of the folder menu. It records the current folder's id in the
 * sorted-folder preference set and rearranges that folder's page from its contents. It then
 * refreshes and saves the container's page order and commits the page with orderChanged set.
 */
package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.util.HashSet;
import java.util.Set;

final class FolderSortClickListener implements View.OnClickListener
{
  final Launcher launcher;

  FolderSortClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onClick(View view)
  {
    launcher.dismissFolderMenu();
    // A copy: the set that SharedPreferences returns must not be changed.
    Set<String> sortedFolders = new HashSet<String>(SettingPrefs.getSortFolderSet(launcher.getApplicationContext()));

    FolderCellLayout page = launcher.folderPages.get(launcher.folderPager.getCurrentItem());
    FolderInfo folderInfo = launcher.folderPages.get(launcher.folderPager.getCurrentItem()).folderInfo;
    // Ids are stored as decimal strings. The preference is written only when the id is new, so
    // sorting the same folder again leaves the set unchanged but still rearranges the page.
    if (!sortedFolders.contains("" + folderInfo.id))
    {
      sortedFolders.add("" + folderInfo.id);
      SettingPrefs.setSortFolderSet(launcher.getApplication(), sortedFolders);
    }
    page.rearrange(folderInfo.contents);

    page.container.refreshPages();
    page.container.saveOrder();

    page.orderChanged = true;
    page.commitChanges();
  }
}
