package com.zenlelix.launcher;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final class Launcher$70 extends PhoneStateListener
{
  final Launcher this$0;

  Launcher$70(Launcher launcher)
  {
    this$0 = launcher;
  }

  /**
   * Worked example: ASU 20 gives 20 * 2 - 113 = -73, which is above -84, so four bars. ASU 8 gives
   * -97, which is two bars.
   */
  @Override
  public final void onSignalStrengthsChanged(SignalStrength paramSignalStrength)
  {
    super.onSignalStrengthsChanged(paramSignalStrength);
    // convert ASU to dBm
    int i = paramSignalStrength.getGsmSignalStrength() * 2 - 113;
    if (i > -84)
      this$0.signalIconRes = R.drawable.stat_sys_signal_4;
    else if ((i <= -84) && (i > -95))
      this$0.signalIconRes = R.drawable.stat_sys_signal_3;
    else if ((i <= -95) && (i > -102))
      this$0.signalIconRes = R.drawable.stat_sys_signal_2;
    else if (i <= -102)
      this$0.signalIconRes = R.drawable.stat_sys_signal_1;
    // A null or empty operator name, no strength (ASU 0) or an unknown one (ASU 99) forces the
    // no-signal icon.
    String str = ((TelephonyManager) this$0.getSystemService("phone")).getNetworkOperatorName();
    if ((str == null) || (str.length() == 0) || (paramSignalStrength.getGsmSignalStrength() == 0)
        || (paramSignalStrength.getGsmSignalStrength() == 99))
      this$0.signalIconRes = R.drawable.stat_sys_signal_0;
    this$0.signalIcon.setImageResource(this$0.signalIconRes);
  }
}
