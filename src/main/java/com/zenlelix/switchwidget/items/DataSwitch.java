/*
 * Switches mobile data. The state is read from the telephony service as 0 or 1 and written through
 * a launcher helper, and the named broadcast keeps the icon current.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.util.AppUtils;

/** Mobile data on or off. */
public final class DataSwitch extends StateSwitch {

    public DataSwitch(Activity activity) {
        super(activity, R.string.lo_switch_apnswitch, R.drawable.switch_network_off, R.drawable.switch_network_on);
    }

    @Override
    int getState() {
        // Only two states exist, so the base class's (state + 1) % 2 on a tap flips 0 to 1 and 1
        // to 0.
        return ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled() ? 1 : 0;
    }

    @Override
    void setState(int state) {
        AppUtils.setMobileDataEnabled(getContext(), state == 1);
    }

    @Override
    String getChangeAction() {
        // While an icon is bound, the base class listens for this action and refreshes the icon on
        // each broadcast.
        return "con.lo.launcher.ACTION_MOBILE_STATE";
    }
}
