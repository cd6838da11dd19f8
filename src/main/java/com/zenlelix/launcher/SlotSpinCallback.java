package com.zenlelix.launcher;

import com.zenlelix.ad.tigermachine.SlotController;
import com.zenlelix.ad.tigermachine.SpinCallback;

/**
 * Tracks spin state in a shared static flag, so taps during a spin are ignored.
 */
final class Launcher$3 implements SpinCallback
{
  final Launcher this$0;

  Launcher$3(Launcher launcher)
  {
    this$0 = launcher;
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
