/*
 * Runs the launcher's pending AppUtils task, but only if AppUtils reports it due at the moment run
 * is called.
 */
package com.zenlelix.launcher;

import com.zenlelix.launcher.util.AppUtils;

final class PendingTaskRunner implements Runnable
{
  final Launcher launcher;

  PendingTaskRunner(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void run()
  {
    if (AppUtils.isPendingTaskDue(launcher))
      AppUtils.runPendingTask(launcher);
  }
}
