package com.zenlelix.launcher;

import com.zenlelix.ad.tigermachine.WheelListener;

/**
 * Keeps only the launcher reference and overrides no WheelListener callbacks.
 */
final class Launcher$4 implements WheelListener
{
  final Launcher this$0;

  Launcher$4(Launcher launcher)
  {
    this$0 = launcher;
  }
}
