/*
 * Empty type; SlotController hands an instance to the third WheelView through setWheelListener.
 */
package com.zenlelix.ad.tigermachine;

public interface WheelListener {
}
