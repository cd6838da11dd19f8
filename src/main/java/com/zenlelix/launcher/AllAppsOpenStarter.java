package com.zenlelix.launcher;

import android.animation.AnimatorSet;

final class Launcher$76 implements Runnable
{
  final Launcher this$0;
  private final AnimatorSet val$animatorSet;

  Launcher$76(Launcher launcher, AnimatorSet animatorSet)
  {
    this$0 = launcher;
    val$animatorSet = animatorSet;
  }

  /**
   * Calls Launcher.access$5600 with false before starting the animations. Launcher$78 passes true
   * instead.
   */
  @Override
  public final void run()
  {
    Launcher.access$5600(false);
    val$animatorSet.start();
  }
}
