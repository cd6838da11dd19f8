/*
 * Positive-button handler for a notice dialog. When the notice type is 1, it opens the target
 * through AppUtils.open; any other type does nothing here.
 */
package com.zenlelix.launcher;

import android.content.DialogInterface;

import com.zenlelix.launcher.util.AppUtils;

final class NoticeOkListener implements DialogInterface.OnClickListener
{
  final Launcher launcher;
  private final int type;
  private final String target;

  NoticeOkListener(Launcher launcher, int type, String target)
  {
    this.launcher = launcher;
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (type == 1) {
      AppUtils.open(launcher, target);
    }
  }
}
