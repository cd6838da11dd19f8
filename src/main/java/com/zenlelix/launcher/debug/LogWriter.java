/*
 * Appends timestamped debug lines to one file through a writer shared by all callers. start must
 * run first: it opens the file for appending, switches Slog logging on and writes a first line,
 * and until then write does nothing.
 */
package com.zenlelix.launcher.debug;

import android.content.Context;

import com.zenlelix.launcher.util.Slog;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The debug log that the "help to debug" setting turns on: one timestamped line per entry in
 * debug.log of the launcher's storage folder.
 */
public final class LogWriter {
    private static Writer writer;

    public static synchronized boolean isStarted() {
        return writer != null;
    }

    public static synchronized void start(Context context) throws IOException {
        File dir = new File(StoragePaths.getLauncherDir());
        dir.mkdirs();
        writer = new FileWriter(new File(dir, "debug.log"), true);
        Slog.loggingEnabled = true;
        write("log started by " + context.getPackageName());
    }

    /**
     * Each line is "yyyy-MM-dd HH:mm:ss message", flushed at once so it reaches the file even if
     * the process dies. All three methods lock the class, so lines from several threads do not
     * interleave.
     */
    public static synchronized void write(String message) throws IOException {
        if (writer == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        writer.write(time + " " + message + "\n");
        writer.flush();
    }
}
