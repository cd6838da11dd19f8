/*
 * Returns a country code for the device: the SIM card's ISO country when the telephony service
 * gives a non-empty one, otherwise the default locale's country in lowercase, with "error" kept as
 * a last fallback for a null result.
 */
package com.zenlelix.ad;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class SimCountry {


    public static String getSimCountry(Context context) {
        String country = null;
        String countryCode = null;

        // 获取当前语言地区
        Locale defaultLocale = Locale.getDefault();
        // Any failure, such as a null telephony manager making the call throw, is caught and
        // printed; country stays null, so the locale fallback below applies.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
            countryCode = country;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(country)) {
            countryCode = defaultLocale.getCountry().toLowerCase();
        }

        return countryCode == null ? "error" : countryCode;
    }

}
