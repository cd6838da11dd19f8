/*
 * Click handler that closes the CheckUpdateActivity it was given, used for the middle button
 * during an update check.
 */
package com.zenlelix.launcher.update;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final CheckUpdateActivity activity;

	CloseClickListener(CheckUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
