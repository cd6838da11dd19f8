/*
 * Notified when a wheel spin starts and stops; SlotController attaches it to the third wheel only.
 */
package com.zenlelix.ad.tigermachine;

public interface SpinCallback {
    void onStart();

    void onStop();
}
