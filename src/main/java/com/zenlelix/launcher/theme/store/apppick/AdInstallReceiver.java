package com.zenlelix.launcher.theme.store.apppick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** On an app's install, reports where its offer was clicked, if it was lately (AdStatsStore). */
public final class AdInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() != null) {
			AdStatsStore.getInstance(context.getApplicationContext()).reportInstalled(intent.getData().getSchemeSpecificPart());
		}
	}
}
