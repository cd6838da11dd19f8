package com.zenlelix.cleanupwidget;

import android.app.ActivityManager;
import android.content.Context;

import com.zenlelix.launcher.LauncherApplication;

/**
 * The device's memory figures, and the clean-up that frees memory by stopping background apps.
 */
public final class MemoryInfo {
    private static long totalMemory;

    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        totalMemory = info.totalMem;
        return info;
    }

    /** Stops the background processes of other apps, then reads the figures again. */
    public static void refresh(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (!pkg.equals(context.getPackageName())) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
        read(context);
    }

    /** Total memory in bytes. */
    public static long getTotalMemory() {
        if (totalMemory == 0 && LauncherApplication.getInstance() != null) {
            read(LauncherApplication.getInstance());
        }
        return totalMemory;
    }

    /** Available memory in bytes, read now. */
    public static long getAvailableMemory(Context context) {
        return read(context).availMem;
    }
}
