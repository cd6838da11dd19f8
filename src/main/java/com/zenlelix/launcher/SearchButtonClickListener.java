package com.zenlelix.launcher;

import android.view.View;

final class Launcher$16 implements View.OnClickListener
{
  final Launcher this$0;

  Launcher$16(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Passes the search button tap on to Launcher.onSearchButtonClick.
   */
  @Override
  public final void onClick(View paramView)
  {
    this$0.onSearchButtonClick();
  }
}
