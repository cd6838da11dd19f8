/*
 * Confirm-button handler for the search bar removal dialog. It stores the show-search-bar setting
 * as false and then hides the bar through the launcher, which it reaches via the long-click
 * listener.
 */
package com.zenlelix.launcher;

import android.content.DialogInterface;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

final class SearchBarRemoveListener implements DialogInterface.OnClickListener
{
  final SearchBarLongClickListener longClickListener;

  SearchBarRemoveListener(SearchBarLongClickListener longClickListener)
  {
    this.longClickListener = longClickListener;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    SettingPrefs.setShowSearchBar(longClickListener.launcher.getApplicationContext(), false);
    longClickListener.launcher.hideSearchBar();
  }
}
