/*
 * Switches Wi-Fi. The state is 1 when Wi-Fi is enabled, a tap enables or disables it through the
 * Wi-Fi service, and the Wi-Fi state-change broadcast keeps the icon current while it is bound.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenlelix.launcher.R;

/** Wi-Fi on or off. */
public final class WifiSwitch extends StateSwitch {

    public WifiSwitch(Activity activity) {
        super(activity, R.string.switcher_wifi, R.drawable.switch_wifi_off, R.drawable.switch_wifi_on);
    }

    private WifiManager wifi() {
        // Looked up again on every call, through the application context.
        return (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    int getState() {
        // Transitional states such as enabling count as not enabled, so the icon shows off until
        // Wi-Fi is fully on.
        return wifi().isWifiEnabled() ? 1 : 0;
    }

    @Override
    void setState(int state) {
        wifi().setWifiEnabled(state == 1);
    }

    @Override
    String getChangeAction() {
        return WifiManager.WIFI_STATE_CHANGED_ACTION;
    }
}
