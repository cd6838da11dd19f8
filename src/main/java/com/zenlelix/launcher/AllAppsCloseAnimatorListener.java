/*
 * Handles the end stages of the app search panel's closing animation. At the start it hides the
 * search view and sets its alpha to 0. At the end it restores that alpha to 1, hides the
 * application view and tells the launcher's search controller the panel is no longer showing.
 */
package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class AllAppsCloseAnimatorListener extends AnimatorListenerAdapter
{
  final Launcher launcher;
  private final AppsSearchView appsSearchView;
  private final View applicationView;

  AllAppsCloseAnimatorListener(Launcher launcher, AppsSearchView appsSearchView, View applicationView)
  {
    this.launcher = launcher;
    this.appsSearchView = appsSearchView;
    this.applicationView = applicationView;
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    // The view is still invisible here, so restoring alpha leaves it opaque but unseen until
    // something shows it again.
    appsSearchView.setAlpha(1.0F);
    applicationView.setVisibility(View.INVISIBLE);
    launcher.appsSearchController.setShowing(false);
  }

  @Override
  public final void onAnimationStart(Animator animation)
  {
    appsSearchView.setVisibility(View.INVISIBLE);
    appsSearchView.setAlpha(0.0F);
  }
}
