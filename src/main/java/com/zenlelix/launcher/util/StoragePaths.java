/*
 * Builds folder paths under external storage, the app's files folder and its data folder, and
 * offers existence checks and recursive deletion. The icon-folder getters create the folder with
 * mkdir before returning its path. deleteDirectory and deleteChildren recurse into each other, and
 * the deletion helpers swallow exceptions silently.
 */
package com.zenlelix.launcher.util;

import android.content.Context;
import android.os.Environment;

import com.zenlelix.launcher.Launcher;

import java.io.File;

public final class StoragePaths {
    public static String getKKPlayDir() {

        return Environment.getExternalStorageDirectory().getPath() + "/KKPlay" ;
    }
    public static String getLauncherDir() {

        return Environment.getExternalStorageDirectory().getPath() + "/afast_Launcher";
    }
    
    public static String getBackupsDir() {
        return new StringBuilder(String.valueOf(getLauncherDir())).append("/backups").toString();
    }
    public static String getStoreDir() {
        return new StringBuilder(String.valueOf(getLauncherDir())).append("/store").toString();
    }

    /**
     * The app's data folder: /data/data for this package on a device; the application sets the
     * folder it is given when it starts.
     */
    public static String appDataDir = new StringBuilder(String.valueOf(Environment.getDataDirectory())).append("/data/com.zenlelix.launcher").toString();
    
    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }

        return new File(path).exists();
    }


    public static String getLauncherIconDir() {
    	// mkdir creates only the last level, so Launcher.storagePath must already exist; the path
    	// string is returned even when creation fails.
    	File file = new File(Launcher.storagePath + "/.icon");// 设置图片文件与文件夹
        if (!file.exists()) {                                          // 若不存在，创建目录，可以在应用启动的时候创建
			file.mkdir();
		}
        return new StringBuilder(String.valueOf(Launcher.storagePath ))
		.append("/.icon").toString();
    }
    
    public static String getIconDir(Context context) {
        File file = new File(context.getFilesDir() +"/.icon");// 设置图片文件与文件夹
        if (!file.exists()) {                                          // 若不存在，创建目录，可以在应用启动的时候创建
			file.mkdir();
		}
        
        return new StringBuilder(String.valueOf(context.getFilesDir() ))
				.append("/.icon").toString();
    }
    
    public static void deleteFile(String filename){
        try {
            new File(filename).delete();
        }catch(Exception e) {
            
        }
    }
     
    public static void deleteDirectory(String filePath) {
        try {
            File file = new File(filePath);
            // Children go first, since File.delete does not remove a non-empty directory; a
            // missing path does nothing.
            if(file.exists()) {
                deleteChildren(filePath);
                file.delete();
            }
        }catch(Exception e) {
            
        }
    }
    
    private static void deleteChildren(String filePath) {
        try {
            File file = new File(filePath);
            File[] files = file.listFiles();
            // listFiles is null for a plain file or an unreadable folder, which leaves nothing to
            // delete.
            if(files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                    else {
                        // Anything that is not a plain file is treated as a directory and removed
                        // recursively.
                        deleteDirectory(f.getAbsolutePath());
                    }
                }    
            }
        }catch(Exception e) {
            
        }
        
    }
    
}
