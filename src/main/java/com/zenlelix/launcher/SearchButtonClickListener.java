/*
 * Click handler for the search button that passes every click on to Launcher.onSearchButtonClick.
 */
package com.zenlelix.launcher;

import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener
{
  final Launcher launcher;

  SearchButtonClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onClick(View view)
  {
    launcher.onSearchButtonClick();
  }
}
