/*
 * Gives access to SQLite databases bundled as assets. On the first open of a name, the asset is
 * copied byte for byte into the app's database path, and that copy is then opened read-only. One
 * shared instance is kept per application context. initializeInstance must run before getInstance,
 * which otherwise returns null.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the read-only databases that ship in the assets, such as appclassify.db, copying each
 * to the databases folder once.
 */
final class DatabaseManager {
    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    static synchronized void initializeInstance(Context context) {
        // A different application context replaces the instance instead of reusing the old one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context);
        }
    }

    static synchronized DatabaseManager getInstance() {
        return instance;
    }

    SQLiteDatabase openDatabase(String name) {
        File file = context.getDatabasePath(name);
        // An existing copy is reused as is, so the asset is copied only once per install.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The loop copies in 8 KB chunks until read returns -1 at the end of the asset.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The partial file is deleted so that the next call tries the copy again. Callers
                // get null instead of a half-written database.
                file.delete();
                return null;
            }
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
