/*
 * Polls every two seconds, on a background-priority thread, for the top activity of the most
 * recent task and reports it to a handler. It sends MSG_WHAT_TOP_PHONE when that activity belongs
 * to this app and MSG_WHAT_TOP_LAUNCHER when it is one of the HOME-category activities. Any other
 * top activity sends nothing. The handler is held through a weak reference, so polls do nothing
 * once it has been collected.
 */
package com.zenlelix.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ForegroundWatcher extends Thread {
  public static final int MSG_WHAT_TOP_PHONE /*1000*/ = 1000;
  public static final int MSG_WHAT_TOP_LAUNCHER /*1001*/ = 1001;
  int counter;
  private Set<ComponentName> homeActivities;
  private Context context;
  private boolean running;
  private java.lang.ref.WeakReference<Handler> handlerRef;

  public ForegroundWatcher(Context context, Handler handler) {
    this.context = context;
    this.running = true;
    this.handlerRef = new WeakReference<Handler>(handler);
  }

  @Override
  public final void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    PackageManager packageManager = this.context.getPackageManager();
    while (running) {
      if (!running) {
        return;
      }
      counter++;
      Handler handler = handlerRef.get();
      if (handler != null) {
        ComponentName topActivity = ForegroundWatcher.getTopActivity(this.context);
        if (topActivity != null && running) {
          String myPkgName = this.context.getPackageName();
          String topPkgName = topActivity.getPackageName();
          if (myPkgName.equals(topPkgName)) {
            handler.sendEmptyMessage(MSG_WHAT_TOP_PHONE);
          } else {
            // The HOME activity set is built once, on the first poll whose top activity is outside
            // this app, and then reused. It is assigned before the query, so if the query throws,
            // the empty or partial set is kept and never rebuilt.
            if (null == homeActivities) {
              try {
                Intent intent;
                List<ResolveInfo> resolveInfoList;
                homeActivities = new HashSet<ComponentName>(32);
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                if (resolveInfoList != null) {
                  for (ResolveInfo rl : resolveInfoList) {
                    ComponentName componentName = new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name);
                    homeActivities.add(componentName);
                  }
                }
              } catch (Exception e) {
              }
            }
            // Equivalent to: the set exists and contains the top activity.
            if (!(homeActivities == null || !homeActivities.contains(topActivity))) {
              handler.sendEmptyMessage(MSG_WHAT_TOP_LAUNCHER);
            }
          }
        }
      }
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    super.run();
  }

  /**
   * Asks for at most one running task, the most recent, and returns its top activity. Returns null
   * when the list is empty or the call throws.
   */
  private static ComponentName getTopActivity(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> rti;
    ComponentName componentName = null;
    try {
      rti = activityManager.getRunningTasks(1);
      if (rti != null && rti.size() > 0) {
        ActivityManager.RunningTaskInfo taskInfo = rti.get(0);
        return taskInfo.topActivity;
      }
    } catch (Exception e) {
      return componentName;
    }
    return componentName;
  }
}
