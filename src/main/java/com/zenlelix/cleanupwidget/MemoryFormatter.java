package com.zenlelix.cleanupwidget;

import java.util.Locale;

/**
 * Memory sizes as the widgets show them: whole megabytes, or gigabytes with one decimal from 1 GB.
 */
public final class MemoryFormatter {

    public static String formatSize(long bytes) {
        long mb = bytes / (1024 * 1024);
        if (mb >= 1024) {
            return String.format(Locale.US, "%.1f GB", mb / 1024f);
        }
        return mb + " MB";
    }
}
