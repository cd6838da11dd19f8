/*
 * Turns foreground reports from a ForegroundWatcher into start-service requests that show or hide
 * the tools notification. The watcher is started only if the notification setting is on at
 * construction. The service is contacted only when the reported state changes and the setting is
 * still on. It sends operation 100 when this app is on top and 101 when a home activity is.
 */
package com.zenlelix.tools;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

public final class ToolsNotifyHandler extends Handler {
  static final int STATE_NULL = -1;
  static final int STATE_NORMAL = 0;
  private Context context;
  private boolean notifying;
  private ForegroundWatcher watcher;
  private boolean monitoring;
  private boolean enabled;
  private int state = STATE_NULL;

  public ToolsNotifyHandler(Service service) {
    context = service.getApplicationContext();
    enabled = SettingPrefs.isNotificationSet(context);
    state = STATE_NORMAL;
    if (enabled) {
      notifying = true;
      monitoring = true;
      watcher = new ForegroundWatcher(context, this);
      watcher.start();
    }
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case ForegroundWatcher.MSG_WHAT_TOP_PHONE /*1000*/:
        updateNotification(true);
        break;
      case ForegroundWatcher.MSG_WHAT_TOP_LAUNCHER /*1001*/:
        updateNotification(false);
        break;
      default:
        break;
    }
  }

  private void updateNotification(boolean notify) {
    // notifying starts true when enabled, so the first TOP_PHONE report sends nothing and the
    // first TOP_LAUNCHER report sends 101.
    if (notifying != notify) {
      notifying = notify;
      enabled = SettingPrefs.isNotificationSet(context);
      if (enabled) {
        Intent intent = new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(context.getPackageName());
        if (notify) {
          intent.putExtra("extra_tools_notify_operation", 100);
        } else {
          intent.putExtra("extra_tools_notify_operation", 101);
        }
        context.startService(intent);
      }
    }
  }
}
