/*
 * Enables or disables one app component by sending the package manager's enable or disable command
 * to a root shell. It returns true only when the shell exits with status zero. On a non-zero exit
 * or an exception it shows the root_only toast and returns false. Throwables other than exceptions
 * are rethrown after the stream and process are released.
 */
package com.zenlelix.tools;

import android.content.Context;
import android.widget.Toast;

import com.zenlelix.launcher.R;

import java.io.DataOutputStream;

public final class ComponentToggler {
  public static boolean setAppEnabled(Context context, boolean enabled, String packageName, String activityName) {
    String action = enabled ? "enable" : "disable";
    Process process = null;
    DataOutputStream dos = null;
    try {
      Object[] formatArgs = new Object[3];
      formatArgs[1] = packageName;
      formatArgs[2] = activityName;
      // The argument order matches the format string: action, then package, then activity class.
      formatArgs[0] = action;
      // The component is quoted so the shell does not expand characters such as '$' in class names.
      String command = String.format("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\npm %s '%s/%s'\nexit\n", formatArgs);
      // The commands go to the shell's standard input rather than the exec argument, and the
      // trailing exit is what lets waitFor return.
      process = Runtime.getRuntime().exec("su");
      dos = new DataOutputStream(process.getOutputStream());
      dos.writeBytes(command);
      dos.flush();
      if (process.waitFor() == 0) {
        try {
          dos.close();
          process.destroy();
        } catch (Exception e) {
        }
        return true;
      }
      Toast.makeText(context, R.string.root_only, 1000).show();
      try {
        dos.close();
        process.destroy();
      } catch (Exception e) {
      }
      return false;
    } catch (Exception e2) {
      try {
        Toast.makeText(context, R.string.root_only, 1000).show();
      } finally {
        try {
          if (dos != null) {
            dos.close();
          }
          process.destroy();
        } catch (Exception e3) {
        }
      }
      return false;
    } catch (Throwable th) {
      try {
        if (dos != null) {
          dos.close();
        }
        process.destroy();
      } catch (Exception e4) {
      }
      throw th;
    }
  }
}
