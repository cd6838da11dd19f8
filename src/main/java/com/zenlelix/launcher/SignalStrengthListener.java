/*
 * Turns GSM signal strength updates into one of five signal icons. It stores the chosen drawable
 * in the launcher's signalIconRes and shows it in the launcher's signal icon view.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class SignalStrengthListener extends PhoneStateListener
{
  final Launcher launcher;

  SignalStrengthListener(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength)
  {
    super.onSignalStrengthsChanged(signalStrength);
    // convert ASU to dBm
    int dbm = signalStrength.getGsmSignalStrength() * 2 - 113;
    // Example: ASU 15 gives -83 dBm and level 4, ASU 10 gives -93 and level 3, ASU 8 gives -97 and
    // level 2, and ASU 5 gives -103 and level 1.
    if (dbm > -84)
      launcher.signalIconRes = R.drawable.stat_sys_signal_4;
    else if ((dbm <= -84) && (dbm > -95))
      launcher.signalIconRes = R.drawable.stat_sys_signal_3;
    else if ((dbm <= -95) && (dbm > -102))
      launcher.signalIconRes = R.drawable.stat_sys_signal_2;
    else if (dbm <= -102)
      launcher.signalIconRes = R.drawable.stat_sys_signal_1;
    // A null or empty operator name, no strength (ASU 0) or an unknown one (ASU 99) forces the
    // no-signal icon.
    String operatorName = ((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    if ((operatorName == null) || (operatorName.length() == 0) || (signalStrength.getGsmSignalStrength() == 0)
        || (signalStrength.getGsmSignalStrength() == 99))
      launcher.signalIconRes = R.drawable.stat_sys_signal_0;
    // signalIconRes stays set on the launcher after this call, so it always holds the last icon
    // shown.
    launcher.signalIcon.setImageResource(launcher.signalIconRes);
  }
}
