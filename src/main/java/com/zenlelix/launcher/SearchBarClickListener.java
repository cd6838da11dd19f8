package com.zenlelix.launcher;

import android.view.View;

final class Launcher$14 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$14(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Passes the search bar tap on to Launcher.onSearchBarClick.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.onSearchBarClick();
  }
}
