package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.ad.tigermachine.SlotController;

final class SlotSpinClickListener implements View.OnClickListener
{
  final Launcher launcher;
  private final SlotController slotController;

  SlotSpinClickListener(Launcher launcher, SlotController slotController)
  {
    this.launcher = launcher;
    this.slotController = slotController;
  }

  /**
   * Starts a spin only when none is running. SlotController.isSpinning is set and cleared by the
   * SpinCallback in SlotSpinCallback.
   */
  @Override
  public final void onClick(View view)
  {
    if (!SlotController.isSpinning)
      slotController.startSpin(launcher.getApplicationContext());
  }
}
