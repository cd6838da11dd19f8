/*
 * Saves and restores the launcher's database and shared preference files by copying them between
 * the app data folder and named subfolders of the backups folder on external storage. It also
 * swaps the preference set when the launch platform changes. copyFile does every copy, and
 * deletePath and clearDirectory call each other to delete folders recursively.
 */
package com.zenlelix.launcher.util;

import android.content.Context;
import android.widget.Toast;

import com.zenlelix.launcher.LauncherProvider;
import com.zenlelix.launcher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BackupHelper {
    public static void backupData(Context context, String filename) throws IOException {
        String path = new StringBuilder(String.valueOf(StoragePaths.getBackupsDir())).append("/").toString();
        File folder = new File(path);
        File[] files = folder.listFiles();
        // Pruning runs only when the backups folder holds exactly ten entries. The loop keeps in
        // files[0] the entry with the smallest lastModified, and that entry is deleted with its
        // contents, so there are ten again once this backup is written.
        if ((files != null) && (files.length == 10)) {
            for (int i = 1; i < 10; i++) {
                if (files[0].lastModified() > files[i].lastModified()) {
                    files[0] = files[i];
                }
            }
            deletePath(files[0].getPath());
        }

        String dbPath = new StringBuilder(String.valueOf(StoragePaths.appDataDir)).append("/databases/").append(LauncherProvider.getDatabaseName()).toString();
        String prefsPath = new StringBuilder(String.valueOf(StoragePaths.appDataDir)).append("/shared_prefs/").toString();
        File db = new File(dbPath);
        // listFiles returns null when shared_prefs does not exist, and the loop below would then
        // throw a NullPointerException after the database was already copied.
        File[] prefs = new File(prefsPath).listFiles();
        copyToBackupFolder(filename, db);
        for (int i = 0; i < prefs.length; i++) {
            copyToBackupFolder(filename, prefs[i]);
        }
        // The success toast shows only after every copy finishes; an IOException skips it and goes
        // to the caller.
        Toast.makeText(context, context.getString(R.string.pref_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * 切换启动平台copy下preference
     *
     * @throws IOException
     */
    public static void copyPrefsForPlatform(String type) throws IOException {

        String android = new StringBuilder(String.valueOf(
                StoragePaths.appDataDir)).append("/shared_prefs_android").toString();
        String ios = new StringBuilder(String.valueOf(
                StoragePaths.appDataDir)).append("/shared_prefs_ios").toString();
        String prefsPath = new StringBuilder(String.valueOf(StoragePaths.appDataDir))
                .append("/shared_prefs/").toString();
        File[] prefs = new File(prefsPath).listFiles();

        File iosFile = new File(ios);
        File androidFile = new File(android);
        // Any value other than "0" takes the android-to-iOS branch. In each branch the current
        // preferences are first saved to the platform being left, because the next step overwrites
        // or deletes them.
        if (type.equals("0")) { // Ios -> android
            // preference文件复制到ios文件夹下
            for (int i = 0; i < prefs.length; i++) {
                copyFile(prefs[i], new File(iosFile, prefs[i].getName()));
            }
            // Saved files overwrite current files of the same name, and current files with no
            // saved copy stay. With nothing saved, the preferences are deleted, so the target
            // platform starts empty.
            if (androidFile.exists()) { // Android文件夹存在
                File[] prefsFile = androidFile.listFiles();
                for (int i = 0; i < prefsFile.length; i++) {
                    copyFile(prefsFile[i], new File(prefsPath, prefsFile[i].getName()));
                }
            } else { // Android文件夹不存在，删除preference下文件
                for (int i = 0; i < prefs.length; i++)
                    prefs[i].delete(); // 删除原文件
            }

        } else { // android -> ios
            for (int i = 0; i < prefs.length; i++) {
                copyFile(prefs[i], new File(androidFile, prefs[i].getName()));
            }
            if (iosFile.exists()) { // ios文件夹存在
                File[] prefsFile = iosFile.listFiles();
                for (int i = 0; i < prefsFile.length; i++) {
                    copyFile(prefsFile[i], new File(prefsPath, prefsFile[i].getName()));
                }
            } else { // ios文件夹不存在，删除preference下文件
                for (int i = 0; i < prefs.length; i++)
                    prefs[i].delete(); // 删除原文件
            }

        }
    }

    /**
     * Deletes a file, or a directory with everything beneath it. Any exception is printed and
     * swallowed, so callers cannot tell whether the deletion succeeded.
     */
    public static void deletePath(String path) {
        try {
            clearDirectory(path);
            File fp = new File(path);
            if (fp.exists()) fp.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearDirectory(String path) {
        File fp = new File(path);
        if (fp.exists()) {
            if (fp.isFile()) {
                fp.delete();
            } else if (fp.isDirectory()) {
                String fileNames[] = fp.list();
                File file = null;
                for (int i = 0; i < fileNames.length; i++) {
                    // The separator is not doubled: "/a/" and "/a" both give "/a/x" for the child
                    // x.
                    if (path.endsWith(File.separator)) {
                        file = new File(path + fileNames[i]);
                    } else {
                        file = new File(path + File.separator + fileNames[i]);
                    }

                    if (file.isFile()) {
                        file.delete();
                    }

                    // Subdirectories are emptied first, since File.delete fails on a non-empty
                    // directory, and are then removed through deletePath.
                    if (file.isDirectory()) {
                        clearDirectory(path + "/" + fileNames[i]);
                        deletePath(path + "/" + fileNames[i]);
                    }
                }
            }
        }
    }

    /**
     * The database (launcher.db or launcher_android.db, by the mode backed up) goes back to the
     * databases folder; every other file name lands in shared_prefs. Existing files are
     * overwritten, and files absent from the backup are left in place.
     */
    public static void restoreBackup(Context context, File folder) throws IOException {
        File[] files = folder.listFiles();
        String dbPath = new StringBuilder(String.valueOf(StoragePaths.appDataDir)).append("/databases/").toString();
        String prefsPath = new StringBuilder(String.valueOf(StoragePaths.appDataDir)).append("/shared_prefs/").toString();
        // folder must be an existing directory; otherwise listFiles returns null and this loop
        // throws a NullPointerException.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".db")) {
                copyFile(files[i], new File(dbPath, files[i].getName()));
            } else {
                copyFile(files[i], new File(prefsPath, files[i].getName()));
            }
        }
        Toast.makeText(context, context.getString(R.string.pref_success), Toast.LENGTH_SHORT).show();
    }

    private static void copyToBackupFolder(String folderName, File file) throws IOException {
        // For folderName "b1", the file x.xml lands at <backups>/b1/x.xml; copyFile creates the
        // folder the first time.
        String dstPath = new StringBuilder(String.valueOf(StoragePaths.getBackupsDir())).append("/").append(folderName).append("/").toString();
        File dstFile = new File(dstPath, file.getName());
        copyFile(file, dstFile);
    }

    private static void copyFile(File src, File dst) throws IOException {
        try {
            // An IOException from createNewFile is only printed. If the destination still cannot
            // be opened, FileOutputStream below throws to the caller.
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            dst.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Copies in 256 KiB chunks. read returns -1 at end of stream, which ends the loop, and
        // FileOutputStream truncates an existing destination.
        int bufSize = 256 * 1024;
        // Both streams close however the copy ends.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] data = new byte[bufSize];
            for (int count = 0; (count = in.read(data)) > 0; ) {
                out.write(data, 0, count);
            }
            out.flush();
        }
    }
}
