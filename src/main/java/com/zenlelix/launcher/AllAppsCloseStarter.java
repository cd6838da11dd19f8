/*
 * Runs a prepared AnimatorSet for closing all apps. Each run first shows the desktop through the
 * static Launcher call, then starts the same set.
 */
package com.zenlelix.launcher;

import android.animation.AnimatorSet;

final class AllAppsCloseStarter implements Runnable
{
  final Launcher launcher;
  private final AnimatorSet animatorSet;

  AllAppsCloseStarter(Launcher launcher, AnimatorSet animatorSet)
  {
    this.launcher = launcher;
    this.animatorSet = animatorSet;
  }

  /**
   * Calls Launcher.setDesktopVisible with true before starting the animations.
   */
  @Override
  public final void run()
  {
    Launcher.setDesktopVisible(true);
    animatorSet.start();
  }
}
