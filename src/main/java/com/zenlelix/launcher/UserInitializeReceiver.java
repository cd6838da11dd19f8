/*
 * Receives broadcasts and ignores them, since its onReceive body is empty.
 */
package com.zenlelix.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserInitializeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
    }
}
