/*
 * WheelListener implementation that declares no methods of its own and only keeps the launcher
 * reference.
 */
package com.zenlelix.launcher;

import com.zenlelix.ad.tigermachine.WheelListener;

final class SlotWheelListener implements WheelListener
{
  final Launcher launcher;

  SlotWheelListener(Launcher launcher)
  {
    this.launcher = launcher;
  }
}
