package com.zenlelix.launcher;

import android.content.DialogInterface;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

final class Launcher$18$1 implements DialogInterface.OnClickListener
{
  final Launcher$18 this$1;

  Launcher$18$1(Launcher$18 outer)
  {
    this$1 = outer;
  }

  /**
   * Stores the search bar as disabled before hiding it, so the choice outlasts this session.
   */
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    SettingPrefs.setShowSearchBar(this$1.this$0.getApplicationContext(), false);
    this$1.this$0.hideSearchBar();
  }
}
