package com.zenlelix.launcher;

import android.content.DialogInterface;

import com.zenlelix.launcher.util.AppUtils;

final class Launcher$7 implements DialogInterface.OnClickListener
{
  final Launcher this$0;
  private final int val$type;
  private final String val$target;

  Launcher$7(Launcher launcher, int type, String target)
  {
    this$0 = launcher;
    val$type = type;
    val$target = target;
  }

  /**
   * Only type 1 opens the target link. Any other type just lets the dialog close.
   */
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (val$type == 1) {
      AppUtils.open(this$0, val$target);
    }
  }
}
