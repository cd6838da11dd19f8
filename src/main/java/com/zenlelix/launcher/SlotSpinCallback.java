/*
 * Spin callback that sets the shared static SlotController.isSpinning flag when a spin starts and
 * clears it when the spin stops. SlotSpinClickListener reads this flag to refuse a new spin while
 * one is running.
 */
package com.zenlelix.launcher;

import com.zenlelix.ad.tigermachine.SlotController;
import com.zenlelix.ad.tigermachine.SpinCallback;

final class SlotSpinCallback implements SpinCallback
{
  final Launcher launcher;

  SlotSpinCallback(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onStart()
  {
    SlotController.isSpinning = true;
  }

  @Override
  public final void onStop()
  {
    SlotController.isSpinning = false;
  }
}
