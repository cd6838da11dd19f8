/*
 * Handles the start and end of the app search panel's opening animation. At the start it shows the
 * application and search views and fades the search view in with a separate view animation. When
 * isOpen is set, it also marks the search controller as showing at the start and calls onShown at
 * the end.
 */
package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

final class AllAppsOpenAnimatorListener extends AnimatorListenerAdapter
{
  final Launcher launcher;
  private final View applicationView;
  private final AppsSearchView appsSearchView;
  /**
   * When false, the views are still shown and faded in, but neither setShowing nor onShown is
   * called on the search controller.
   */
  private final boolean isOpen;

  AllAppsOpenAnimatorListener(Launcher launcher, View applicationView, AppsSearchView appsSearchView, boolean isOpen)
  {
    this.launcher = launcher;
    this.applicationView = applicationView;
    this.appsSearchView = appsSearchView;
    this.isOpen = isOpen;
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    if (isOpen) {
      launcher.appsSearchController.onShown();
    }
  }

  @Override
  public final void onAnimationStart(Animator animation)
  {
    applicationView.setVisibility(View.VISIBLE);
    appsSearchView.setVisibility(View.VISIBLE);
    appsSearchView.setAlpha(0.0F);
    // The fade runs on the view's own animator: it waits 60 ms and then lasts 220 ms, so it ends
    // 280 ms after this callback, however long the main animation is.
    appsSearchView.animate().alpha(1.0F).setDuration(220L).setInterpolator(new AccelerateInterpolator(1.5F)).setStartDelay(60L).start();

    if (isOpen) {
      launcher.appsSearchController.setShowing(true);
    }
  }
}
