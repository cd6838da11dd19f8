/*
 * Handles broadcasts with a non-null action. For the install-referrer action it reads the data
 * URI's referrer parameter when utm_source is absent, and for every non-null action it starts a
 * new thread.
 */
package com.zenlelix.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleAnalyticsReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			Uri uri = intent.getData();
				if (uri != null && uri.getQueryParameter("utm_source") == null) {
					uri.getQueryParameter("referrer");
				}
			}
			
			new Thread(new Runnable()
            {
                public final void run()
                {
                }
            }).start();
		}
	}
}
