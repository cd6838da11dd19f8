package com.zenlelix.launcher;

import android.view.View;

final class Launcher$15 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$15(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Passes the search icon tap on to Launcher.onSearchIconClick.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.onSearchIconClick();
  }
}
