/*
 * Click handler for the direct-download button: it opens the given URL through AppUtils.open, then
 * closes the CheckUpdateActivity.
 */
package com.zenlelix.launcher.update;

import android.view.View;

import com.zenlelix.launcher.util.AppUtils;

final class DownloadClickListener implements View.OnClickListener {
	final CheckUpdateActivity activity;
	private final String url;

	DownloadClickListener(CheckUpdateActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		AppUtils.open(this.activity, this.url);
		this.activity.finish();
	}
}
