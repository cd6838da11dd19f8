package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$77 extends AnimatorListenerAdapter
{
  final Launcher this$0;
  private final AppsSearchView val$appsSearchView;
  private final View val$applicationView;

  Launcher$77(Launcher paramLauncher, AppsSearchView paramAppsSearchView, View paramView)
  {
    this$0 = paramLauncher;
    val$appsSearchView = paramAppsSearchView;
    val$applicationView = paramView;
  }

  /**
   * The search view is hidden as soon as closing starts. At the end its alpha is restored, the
   * application view is hidden, and showing is cleared.
   */
  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    val$appsSearchView.setAlpha(1.0F);
    val$applicationView.setVisibility(4);
    this$0.appsSearchController.setShowing(false);
  }

  @Override
  public final void onAnimationStart(Animator paramAnimator)
  {
    val$appsSearchView.setVisibility(4);
    val$appsSearchView.setAlpha(0.0F);
  }
}
