package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.util.HashSet;
import java.util.Set;

final class Launcher$72 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$72(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Sorts the current folder page. The folder id is stored as a string in the sorted-folder set
   * only once. The page is then rearranged and refreshed, and its order is saved.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.dismissFolderMenu();
    // A copy: the set that SharedPreferences returns must not be changed.
    Set localSet = new HashSet(SettingPrefs.getSortFolderSet(this$0.getApplicationContext()));

    FolderCellLayout localFolderCellLayout = (FolderCellLayout) this$0.folderPages.get(this$0.folderPager.getCurrentItem());
    FolderInfo localFolderInfo = ((FolderCellLayout) this$0.folderPages.get(this$0.folderPager.getCurrentItem())).folderInfo;
    if (!localSet.contains("" + localFolderInfo.id))
    {
      localSet.add("" + localFolderInfo.id);
      SettingPrefs.setSortFolderSet(this$0.getApplication(), localSet);
    }
    localFolderCellLayout.rearrange(localFolderInfo.contents);

    localFolderCellLayout.container.refreshPages();
    localFolderCellLayout.container.saveOrder();

    // orderChanged is set before commitChanges, so the commit can see the new order.
    localFolderCellLayout.orderChanged = true;
    localFolderCellLayout.commitChanges();
  }
}
