package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

final class Launcher$75 extends AnimatorListenerAdapter
{
  final Launcher this$0;
  private final View val$applicationView;
  private final AppsSearchView val$appsSearchView;
  private final boolean val$isOpen;

  Launcher$75(Launcher paramLauncher, View paramView, AppsSearchView paramAppsSearchView, boolean paramBoolean)
  {
    this$0 = paramLauncher;
    val$applicationView = paramView;
    val$appsSearchView = paramAppsSearchView;
    val$isOpen = paramBoolean;
  }

  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    if (val$isOpen) {
      this$0.appsSearchController.onShown();
    }
  }

  /**
   * Both views become visible at start, and the search view fades from 0 to 1. It waits 60 ms and
   * runs 220 ms, so the fade ends about 280 ms after the animator starts.
   */
  @Override
  public final void onAnimationStart(Animator paramAnimator)
  {
    val$applicationView.setVisibility(0);
    val$appsSearchView.setVisibility(0);
    val$appsSearchView.setAlpha(0.0F);
    val$appsSearchView.animate().alpha(1.0F).setDuration(220L).setInterpolator(new AccelerateInterpolator(1.5F)).setStartDelay(60L).start();

    // Opening marks the search as showing at start. onShown is called only at the end, and only
    // when opening.
    if (val$isOpen) {
      this$0.appsSearchController.setShowing(true);
    }
  }
}
