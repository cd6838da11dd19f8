package com.zenlelix.launcher;

import android.content.Context;
import android.view.View;

import com.zenlelix.launcher.util.DesktopUtils;

final class Launcher$17 implements View.OnLongClickListener
{
  final Launcher this$0;

  Launcher$17(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Long press opens the desktop settings. Returning true consumes the press.
   */
  @Override
  public final boolean onLongClick(View paramView)
  {
    DesktopUtils.showDesktopSettings((Context) this$0);

    return true;
  }
}
