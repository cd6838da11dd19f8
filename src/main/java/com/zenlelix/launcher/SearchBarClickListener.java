/*
 * Click handler for the search bar that passes every click on to Launcher.onSearchBarClick.
 */
package com.zenlelix.launcher;

import android.view.View;

final class SearchBarClickListener implements View.OnClickListener
{
  final Launcher launcher;

  SearchBarClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onClick(View view)
  {
    launcher.onSearchBarClick();
  }
}
