/*
 * Runnable that saves a resized widget's item info through Launcher.updateItem when it runs,
 * keeping the item until then.
 */
package com.zenlelix.launcher;

final class ResizedWidgetSaver implements Runnable
{
  final Launcher launcher;
  private final LauncherItemInfo itemInfo;

  ResizedWidgetSaver(Launcher launcher, LauncherItemInfo itemInfo)
  {
    this.launcher = launcher;
    this.itemInfo = itemInfo;
  }

  @Override
  public final void run()
  {
    launcher.updateItem(itemInfo);
  }
}
