/*
 * On a long press of the search icon, opens the desktop settings through DesktopUtils.
 */
package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.launcher.util.DesktopUtils;

final class SearchIconLongClickListener implements View.OnLongClickListener
{
  final Launcher launcher;

  SearchIconLongClickListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    DesktopUtils.showDesktopSettings(launcher);

    // Returning true consumes the long press, so the view does not also treat it as a click.
    return true;
  }
}
