/*
 * Click handler for the store button: it hands the market URL from the update check to
 * AppUtils.openPlayStore, then closes the CheckUpdateActivity that showed it.
 */
package com.zenlelix.launcher.update;

import android.view.View;

import com.zenlelix.launcher.util.AppUtils;

final class PlayStoreClickListener implements View.OnClickListener {
	final CheckUpdateActivity activity;
	private final String url;

	PlayStoreClickListener(CheckUpdateActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		AppUtils.openPlayStore(this.activity, this.url);
		this.activity.finish();
	}
}
