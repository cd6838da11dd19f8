/*
 * Shows a confirmation dialog for applying an icon theme whose package, label and style arrive as
 * intent extras. On confirm, applyTheme stores the theme's label and package in the launcher
 * settings. If the theme package defines the wallpaper resources, it also sets that wallpaper, and
 * then the activity finishes; cancel simply finishes. Resume and pause are forwarded to
 * SessionTracker, and destroying the activity ends the app's process.
 */
package com.zenlelix.launcher.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;

public class IconThemeApplyActivity extends Activity {

    private String packageName;
    private String appLabel;
    private String styleName;

    AlertDialog.Builder dialogBuilder;
    
    @Override
    protected void onResume() {
        super.onResume();

        SessionTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SessionTracker.onPause(this);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			packageName = intent.getStringExtra("com.zenlelix.launcher.theme.EXTRA_PKG");
			// Must follow the package-name read, because readAppLabel falls back to looking the
			// label up by packageName.
			appLabel = readAppLabel(intent);
			styleName = intent.getStringExtra("com.zenlelix.launcher.theme.EXTRA_STYLE");
		}
		
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.icon_theme_apply_dialog_title);
		// readAppLabel turns a missing label into an empty string before it is formatted into the
		// message.
		dialogBuilder.setMessage(getString(R.string.icon_theme_apply_dialog_msg, appLabel));
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyTheme();
				finish();
			}
			
		});
		
		dialogBuilder.show();
	}

	/**
	 * Prefers the name extra; otherwise it asks PackageManager for the installed app's label, and
	 * returns "" when the package is unknown or absent.
	 */
	private String readAppLabel(Intent intent) {
		String label = intent.getStringExtra("com.zenlelix.launcher.theme.EXTRA_NAME");
        
		if(label == null && packageName != null) {
			PackageManager pm = getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				label = pm.getApplicationLabel(appInfo).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
        
        return label == null ? "" : label;
	}
	
	protected final void applyTheme()
    {
    	// With no package extra, confirming saves nothing.
    	if(packageName != null) {
    		// The work is posted to this thread's looper, so it runs after the finish() call that
    		// follows applyTheme in the click handler.
    		new Handler().post(new Runnable() {
      			public void run() {
      				SettingPrefs.setThemeAppName(IconThemeApplyActivity.this, appLabel);
      				SettingPrefs.setThemePackageName(IconThemeApplyActivity.this, packageName);
      				
					// use the wallpaper drawable named by the theme's "theme_wallpaper" string, if any
					try {
						// Reads resources from the theme package. A failure here or in any later
						// lookup is only logged and skips the wallpaper, because the settings are
						// already saved.
						Context remoteContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
						Resources resources = remoteContext.getResources();
						int resId = resources.getIdentifier("theme_wallpaper", "string", packageName); 
						
						// getIdentifier returns 0 when no resource has that name, so a positive id
						// means the theme defines it.
						if(resId > 0) {
							String wallpaperName = resources.getString(resId);
							resId = resources.getIdentifier(wallpaperName, "drawable", packageName);
							if(resId > 0) {
								AppUtils.setWallpaper(LauncherApplication.getInstance(), resources, resId);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		});
    	}
    }
	@Override
	protected void onDestroy() {
		// Ends this app's whole process as soon as the activity is destroyed.
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}
}
