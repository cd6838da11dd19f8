package com.zenlelix.launcher;

import android.view.View;

import com.zenlelix.ad.tigermachine.SlotController;

final class Launcher$5 implements View.OnClickListener
{
  final Launcher this$0;
  private final SlotController val$slotController;

  Launcher$5(Launcher paramLauncher, SlotController paramSlotController)
  {
    this$0 = paramLauncher;
    val$slotController = paramSlotController;
  }

  /**
   * Starts a spin only when none is running. SlotController.isSpinning is set and cleared by the
   * SpinCallback in Launcher$3.
   */
  @Override
  public final void onClick(View paramView)
  {
    if (!SlotController.isSpinning)
      val$slotController.startSpin(this$0.getApplicationContext());
  }
}
