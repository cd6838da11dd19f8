/*
 * A preference screen registered as a shared-preference listener whose callback does nothing. It
 * also exposes a public table of ten preset int values named as colours.
 */
package com.zenlelix.launcher.theme;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

public class ColorThemeConfigActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int[] presetColors = { 
		-16738680,
		-11110404,
		-6543440,

		-1499549,
		-14312668,
		-26624,

		-5317,
		-10011977,
		-10453621,
		-16537100,
	};

	private boolean restartPending = false;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

}
