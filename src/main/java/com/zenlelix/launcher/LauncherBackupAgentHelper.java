/*
 * Backup agent whose onCreate registers no helpers and skips the superclass call.
 */
package com.zenlelix.launcher;

import android.app.backup.BackupAgentHelper;

public class LauncherBackupAgentHelper extends BackupAgentHelper {

    @Override
    public void onCreate() {
    }
}
