/*
 * Holds the one SharedPreferences store, the file update_data opened with MODE_MULTI_PROCESS, that
 * the update, notice and info-center code shares. The instance is created on first use from the
 * first caller's context and reused after that.
 */
package com.zenlelix.launcher.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateConfigHolder {

	private static UpdateConfigHolder instance;
	private SharedPreferences preferences;
	private final String prefName = "UpdateConfigPreference";

	private UpdateConfigHolder(Context context) {
		this.preferences = context.getSharedPreferences("update_data",
				Context.MODE_MULTI_PROCESS);
	}

	public static UpdateConfigHolder getInstance(Context context) {
		if (instance == null)
			instance = new UpdateConfigHolder(context);
		return instance;
	}

	public final SharedPreferences getPreferences() {
		return this.preferences;
	}
}
