package com.zenlelix.launcher;

import android.animation.AnimatorSet;

final class AllAppsOpenStarter implements Runnable
{
  final Launcher launcher;
  private final AnimatorSet animatorSet;

  AllAppsOpenStarter(Launcher launcher, AnimatorSet animatorSet)
  {
    this.launcher = launcher;
    this.animatorSet = animatorSet;
  }

  /**
   * Calls Launcher.setDesktopVisible with false before starting the animations.
   * AllAppsCloseStarter passes true instead.
   */
  @Override
  public final void run()
  {
    Launcher.setDesktopVisible(false);
    animatorSet.start();
  }
}
