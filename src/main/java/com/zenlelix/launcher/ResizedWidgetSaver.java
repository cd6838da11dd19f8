package com.zenlelix.launcher;

final class Launcher$61 implements Runnable
{
  final Launcher this$0;
  private final LauncherItemInfo val$itemInfo;

  Launcher$61(Launcher paramLauncher, LauncherItemInfo paramLauncherItemInfo)
  {
    this$0 = paramLauncher;
    val$itemInfo = paramLauncherItemInfo;
  }

  /**
   * Applies updateItem to the captured item whenever this runnable is run.
   */
  @Override
  public final void run()
  {
    this$0.updateItem(val$itemInfo);
  }
}
