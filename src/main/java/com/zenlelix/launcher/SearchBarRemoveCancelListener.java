package com.zenlelix.launcher;

import android.content.DialogInterface;

final class Launcher$18$2 implements DialogInterface.OnClickListener
{
  final Launcher$18 this$1;

  Launcher$18$2(Launcher$18 outer)
  {
    this$1 = outer;
  }

  /**
   * Cancel does nothing here; the dialog closes itself on the button.
   */
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
