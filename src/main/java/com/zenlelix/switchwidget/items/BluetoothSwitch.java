/*
 * Links the default Bluetooth adapter to a two-state switch. State 1 means the adapter is enabled
 * and 0 means anything else. The adapter's state-change broadcast is given as the change action.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.zenlelix.launcher.R;

/** Bluetooth on or off; off on a device without it. */
public final class BluetoothSwitch extends StateSwitch {

    public BluetoothSwitch(Activity activity) {
        super(activity, R.string.switcher_bluetooth, R.drawable.switch_bluetooth_off, R.drawable.switch_bluetooth_on);
    }

    @Override
    int getState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }

    @Override
    void setState(int state) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the request is dropped, so getState keeps returning 0.
        if (adapter == null) {
            return;
        } else if (state == 1) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    @Override
    String getChangeAction() {
        return BluetoothAdapter.ACTION_STATE_CHANGED;
    }
}
