package com.zenlelix.launcher;

import com.zenlelix.launcher.util.AppUtils;

final class Launcher$69 implements Runnable
{
  final Launcher this$0;

  Launcher$69(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Runs the pending task only when AppUtils reports it as due.
   */
  @Override
  public final void run()
  {
    if (AppUtils.isPendingTaskDue(this$0))
      AppUtils.runPendingTask(this$0);
  }
}
