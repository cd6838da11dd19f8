package com.zenlelix.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class SystemAppLister {
  /**
   * Returns the package names of installed apps that have ApplicationInfo.FLAG_SYSTEM set,
   * in the order the package manager lists them.
   */
  public static ArrayList<String> getSystemAppPackages(PackageManager pm) {
    List<ApplicationInfo> installList = pm.getInstalledApplications(0);
    List<ApplicationInfo> systemAppInfos = new ArrayList<ApplicationInfo>();
    systemAppInfos.clear();
    for (ApplicationInfo applicationInfo : installList) {
      if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        systemAppInfos.add(applicationInfo);
      }
    }
    ArrayList<String> systemAppPackages = new ArrayList();
    for (ApplicationInfo systemAppInfo : systemAppInfos) {
      systemAppPackages.add(systemAppInfo.packageName);
    }
    return systemAppPackages;
  }
}
