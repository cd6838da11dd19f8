/*
 * Closes the notice screen and counts one showing off the stored notice_show_times, so 3 becomes
 * 2; -1 means unlimited and is left alone. CheckUpdateService stops the daily notice alarm once it
 * reads 1.
 */
package com.zenlelix.launcher.update;

import android.content.SharedPreferences;
import android.view.View;

final class PushNoticeClickListener implements View.OnClickListener {

	final CheckUpdateActivity activity;
	private final SharedPreferences preferences;

	PushNoticeClickListener(CheckUpdateActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(View view) {
		int times = this.preferences.getInt("notice_show_times", 0);
		if (times != -1) {
			this.preferences.edit().putInt("notice_show_times", times - 1).commit();
		}
		this.activity.finish();
	}
}
