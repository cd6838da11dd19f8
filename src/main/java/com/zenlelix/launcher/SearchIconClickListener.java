/*
 * Click handler for the search icon that passes every click on to Launcher.onSearchIconClick.
 */
package com.zenlelix.launcher;

import android.view.View;

final class SearchIconClickListener implements View.OnClickListener
{
  final Launcher launcher;

  SearchIconClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onClick(View view)
  {
    launcher.onSearchIconClick();
  }
}
