/*
 * Passes messages to LogWriter as "tag::message" only while the static loggingEnabled flag is
 * true, and it starts false. Exceptions from the write are printed, not rethrown.
 */
package com.zenlelix.launcher.util;

import android.os.Environment;

import com.zenlelix.launcher.debug.LogWriter;

public class Slog {
    public static boolean debugEnabled = true;
    
    public static boolean loggingEnabled = false;
    
    private static final String logDirectory =  Environment.getExternalStorageDirectory() +
            "/KKLauncher/.temp" + "/slog";
    
    public static void log(String tag, String message) {
        if (loggingEnabled) {
            try {
                LogWriter.write(tag + "::" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
