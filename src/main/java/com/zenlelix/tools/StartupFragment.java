package com.zenlelix.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The startup manager's screen, as far as its app entries (AppEntry) need it: its Host, which
 * hands them the package manager and the context they load labels and icons with.
 */
final class StartupFragment {

    static class Host {
        final PackageManager packageManager;
        private final Context context;

        Host(Context context) {
            this.context = context;
            packageManager = context.getPackageManager();
        }

        Context getContext() {
            return context;
        }
    }
}
