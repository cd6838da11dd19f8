/*
 * Wraps one resolved launchable activity for a picker list and caches its label and icon. It
 * tracks whether the APK file is still on disk. While the APK is missing, loadLabel and getIcon
 * fall back to the package name and the system default icon, and they load the real ones once the
 * file reappears. isEnabled reads the activity's current enabled state from the package manager.
 */
package com.zenlelix.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class AppEntry {

  private final ApplicationInfo appInfo;
  private final File apkFile;
  private final StartupFragment.Host host;
  private ResolveInfo resolveInfo;

  private PackageManager packageManager;
  private Map<String, Boolean> extras;

  private String label;
  private Drawable icon;
  private boolean selected;
  /**
   * Starts false, so the first loadLabel call always checks the APK. loadLabel and getIcon set it
   * from whether apkFile exists.
   */
  private boolean available;

  public AppEntry(StartupFragment.Host host, ResolveInfo resolveInfo, PackageManager pm) {
    this.packageManager = pm;
    this.host = host;
    this.resolveInfo = resolveInfo;
    appInfo = resolveInfo.activityInfo.applicationInfo;
    apkFile = new File(appInfo.sourceDir);
    extras = new HashMap<String, Boolean>();
  }

  public final void putExtra(String key, boolean val) {
    extras.put(key, val);
  }

  public final Map<String, Boolean> getExtras() {
    return extras;
  }

  public final ResolveInfo getResolveInfo() {
    return resolveInfo;
  }

  public final String getLabel() {
    return label;
  }

  public final String getPackageName() {
    return appInfo.packageName;
  }

  public final String getActivityName() {
    return resolveInfo.activityInfo.name;
  }

  /**
   * A missing cached icon is loaded if the APK exists; otherwise the entry is marked unavailable.
   * A cached icon on an unavailable entry is reloaded once the APK is back. A cached icon on an
   * available entry is returned as is. Every other path falls through to the system default app
   * icon.
   */
  public final Drawable getIcon() {
    if (icon == null) {
      if (apkFile.exists()) {
        icon = appInfo.loadIcon(host.packageManager);
        return icon;
      } else {
        available = false;
      }
    } else if (!available) {
      if (apkFile.exists()) {
        available = true;
        icon = appInfo.loadIcon(host.packageManager);
        return icon;
      }
    } else {
      return icon;
    }

    return host.getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
  }

  @Override
  public final String toString() {
    return label;
  }

  /**
   * DEFAULT means no runtime override, so the manifest's enabled flag decides. Any other state, or
   * an exception, counts as enabled.
   */
  public final boolean isEnabled() {
    ComponentName componentName =
        new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    try {
      int status = packageManager.getComponentEnabledSetting(componentName);
      if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
        return true;
      } else if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
        return false;
      } else if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
        return resolveInfo.activityInfo.enabled;
      }
    } catch (Exception e) {
      System.out.print(e);
    }
    return true;
  }

  final void loadLabel(Context context) {
    // Reloads on every call while the entry is unavailable, so a package-name placeholder label is
    // replaced once the APK exists again.
    if (label == null || !available) {
      if (!apkFile.exists()) {
        available = false;
        label = appInfo.packageName;
      } else {
        available = true;
        CharSequence s = appInfo.loadLabel(context.getPackageManager());
        label = (s != null ? s.toString() : appInfo.packageName);
      }
    }
  }

  public final boolean isSelected() {
    return selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }
}
