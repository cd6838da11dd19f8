package com.zenlelix.launcher;

import android.animation.AnimatorSet;

final class Launcher$78 implements Runnable
{
  final Launcher this$0;
  private final AnimatorSet val$animatorSet;

  Launcher$78(Launcher launcher, AnimatorSet animatorSet)
  {
    this$0 = launcher;
    val$animatorSet = animatorSet;
  }

  /**
   * Calls Launcher.access$5600 with true before starting the animations.
   */
  @Override
  public final void run()
  {
    Launcher.access$5600(true);
    val$animatorSet.start();
  }
}
