/*
 * Reads and writes the launcher's settings as static helpers over Android SharedPreferences, with
 * no state held in the class beyond its constant tables. Most values live in the default shared
 * preferences file, but the launcher mode, a restart timestamp and the first-run flags each use
 * their own named file, so init and resetDefaults never touch them. Getters supply a fallback for
 * unset keys, and several settings are stored as strings and turned into ints with
 * Integer.parseInt or mapped to codes. Setters write through commit(), which saves to disk before
 * returning; its boolean result is ignored everywhere. A few setters also push the new value into
 * static launcher state or notify LauncherModel after the commit.
 */
package com.zenlelix.launcher.setting.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.LauncherModel;
import com.zenlelix.launcher.LauncherSetting;
import com.zenlelix.launcher.R;
import com.zenlelix.tools.NotificationToolbarMoreActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Static-only holder: every member is static, so callers pass a Context on each call and nothing
 * is cached between calls.
 */
public final class SettingPrefs {

    /**
     * Fallback for the gesture target strings in getStringByKey, so an unset gesture reads as null
     * rather than as an empty string.
     */
    private static final String noDefault = null;

    /**
     * Suffixes for the per-category folder id keys; a category index picks one entry, so valid
     * indexes run from 0 to 14 for these 15 entries.
     */
    private static final String[] categoryKeys = {"videoImages", "launcherBeautify", "eduStudy", "game",
            "lifeShopping", "communication", "networkApp", "workFinance", "toolUsing", "trafficTravels",
            "newsBooks", "others", "systemApps", "newInstalled", "afastTools"
    };

    /**
     * Maps the stored folder preview name to an int code; an unset key reads as "grid2" and yields
     * 2, while any unrecognised name yields 0, the same as "stack".
     */
    public static int getFolderPreviewStyle(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String val = sharedPrefs.getString("pref_key_folder_preview_style", "grid2");
        int folderPreviewStyle;

        if ("stack".equals(val)) {
            folderPreviewStyle = 0;
        } else if ("fan".equals(val)) {
            folderPreviewStyle = 1;
        } else if ("grid2".equals(val)) {
            folderPreviewStyle = 2;
        } else if ("grid3".equals(val)) {
            folderPreviewStyle = 3;
        } else if ("line".equals(val)) {
            folderPreviewStyle = 4;
        } else {
            folderPreviewStyle = 0;
        }

        return folderPreviewStyle;
    }	

    /**
     * Turns a transition effect name, as stored by the transition effect setting, into the int
     * code used for page transitions; the comparisons are case-sensitive.
     */
    public static int transitionEffectCode(String pref) {

        // Starts at the "Standard" code, so a null, unknown or differently-cased name falls
        // through every branch and returns 0x1001.
        int efCode = 0x1001;
        if ("Standard".equals(pref)) {
            efCode = 0x1001;
        } else if ("Tablet".equals(pref)) {
            efCode = 0x1002;
        } else if ("ZoomIn".equals(pref)) {
            efCode = 0x1003;
        } else if ("ZoomOut".equals(pref)) {
            efCode = 0x1004;
        } else if ("RotateUp".equals(pref)) {
            efCode = 0x1005;
        } else if ("RotateDown".equals(pref)) {
            efCode = 0x1006;
        } else if ("CylinderIn".equals(pref)) {
            efCode = 0x1007;
        } else if ("CylinderOut".equals(pref)) {
            efCode = 0x1008;
        } else if ("CubeIn".equals(pref)) {
            efCode = 0x1009;
        } else if ("CubeOut".equals(pref)) {
            // The codes are hex literals compared as ints, so 0x1010 follows 0x1009 in this table
            // even though the two differ by 7; any consumer must use the same literals.
            efCode = 0x1010;
        } else if ("Spin".equals(pref)) {
            efCode = 0x1011;
        } else if ("Flip".equals(pref)){
            efCode = 0x1012;
        } else if ("Stack".equals(pref)) {
            efCode = 0x1013;
        } else if ("Accordian".equals(pref)) {
            efCode = 0x1014;
        } else if ("Wave".equals(pref)) {
            efCode = 0x1015;
        } else if ("InAndOut".equals(pref)) {
            efCode = 0x1016;
        } else if("None".equals(pref)) {
        	// "None" is the only name mapped below the "Standard" code, to 0x1000.
        	efCode = 0x1000;
        }
        return efCode;
    }
    
    /**
     * Checks if the version 3.6 flag is still unmarked.
     * Mark it with {@link #markVersion36Done(Context)}.
     * @return true if the flag has not been marked yet
     */
    public static boolean isVersion36(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_version_3_6", true);
    }
    
    /**
     * Marks the version 3.6 flag as done.
     * @see #isVersion36(Context)
     */
    public static void markVersion36Done(Context context) {
        // Writes false, after which isVersion36 returns false for good; nothing in this class sets
        // the flag back to true, and resetDefaults leaves it alone.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_version_3_6", false).commit();
    }
    
    /**
     * Checks if hidden apps are locked.
     * @return true if hidden apps are locked.
     */
    public static boolean isLockHiddenApp(Context context) {
        // Defaults to false, so hidden apps are only locked once the setting has been switched on.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_common_lock_hidden_app", false);
    }
    /**
	 * here, record the pattern
	 */
	public static void setUnlockPattern(Context context, String pattern)
	{
		// The pattern is stored as the caller's string without any encoding.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_common_change_unlock_pattern", pattern)
				.commit();
	}

	public static String getUnlockPattern(Context context)
	{
		// An empty string means no pattern has been recorded.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pref_common_change_unlock_pattern", "");
	}

	/**
	 * here, record the applications' package_name
	 */
	public static void setSelectedApplication(Context context,String applications)
	{
		// The package names go in as one string chosen by the caller; nothing here splits or
		// checks them.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_common_select_application", applications)
				.commit();
	}

	public static String getSelectedApplication(Context context)
	{
		// An empty string means no applications have been selected.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pref_common_select_application", "");
	}

	/**
	 * here, record the hidden mode
	 */
	public static boolean isAppLockEnabled(Context context)
	{
		// Defaults to false when the setting has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_common_enable_app_lock", false);
	}
	
	public static void setPrivateFolderApps(Context context,String packageNames)
	{
		// The value is committed before the model is told, so the stored string and the one passed
		// to updateHiddenApps are the same.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_common_enable_private_folder_apps",packageNames)
				.commit();
		// Feeds LauncherModel.updateHiddenApps, the same call setHideApps makes with its own list,
		// so the model receives whichever list was written last.
		LauncherModel.updateHiddenApps(context,packageNames);
	}
	
	public static String getPrivateFolderApps(Context context)
	{
		// An empty string means no private folder apps have been set.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pref_common_enable_private_folder_apps", "");
	}
    
    public static void setDesktopGridRowSize(Context context, int val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_desktop_grid_row_size", val).commit();
    }
    
    public static int getDesktopGridRowSize(Context context) {
        // The row count falls back in two steps: the stored row size, else the stored default from
        // setDefaultDesktopGridRowSize, else the config_desktop_grid_row integer resource.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_desktop_grid_row_size", defaultGridRowSize(context));
    }
    
    public static void setDefaultDesktopGridRowSize(Context context, int val) {
        // Stores an override for the row default under a key of its own; getDesktopGridRowSize and
        // resetDefaults both read it through defaultGridRowSize.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_desktop_grid_row_size_default", val).commit();
    }
    
    private static int defaultGridRowSize(Context context) {
        // Used as the fallback for the row size and as the value resetDefaults writes, so a stored
        // override survives a reset.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_desktop_grid_row_size_default", context.getResources().getInteger(R.integer.config_desktop_grid_row));
    }
    
    public static void setDesktopGridColumnSize(Context context, int val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_desktop_grid_cloumn_size", val).commit();
    }
    
    public static int getDesktopGridColumnSize(Context context) {
        // Unlike rows, columns have no stored default layer: an unset key goes straight to the
        // config_desktop_grid_column resource. The key keeps its spelling "cloumn", which
        // resetDefaults must match.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_desktop_grid_cloumn_size", context.getResources().getInteger(R.integer.config_desktop_grid_column));
    }
    
    public static String getDefaultHomeScreen(Context context) {
        // A String setting under a key separate from the int page below; an unset value reads as
        // "0".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_default_home_screen", "0");
    }
    
    public static void setDefaultHomeScreenPage(Context context, int page) {
        // Stores the page as an int under its own key, separate from the string read by
        // getDefaultHomeScreen.
        PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putInt("pref_default_home_screen_page", page)
        .commit();
    }
    
    public static int getDefaultHomeScreenPage(Context context) {
        // -1 is returned while no page has been stored, which callers can test for before using
        // the value as an index.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_default_home_screen_page", -1);
        
    }
    
    public static void setDesktopTextSize(Context context, float textSize) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("pref_desktop_text_size", textSize).commit();
    }
    
    public static float getDesktopTextSize(Context context) {
        // 1f is the scale used when the key is unset, and the value resetDefaults writes back.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_desktop_text_size", 1f);
    }
    
    public static boolean isShowSearchBar(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_search_bar", true);
    }
    
    public static void setShowSearchBar(Context context, boolean val){
    	// The flag and the style are written with two separate commits, so a reader between them
    	// can see the bar hidden while the old style is still stored.
    	SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	mSharedPreferences.edit().putBoolean("pref_show_search_bar", val).commit();
    	// Hiding the bar also forces style "2"; showing it again does not restore the earlier
    	// style, so getSearchBarStyle keeps returning 2 until the style is written again.
    	if (false == val) {
    		mSharedPreferences.edit().putString("pref_show_search_bar_style", "2").commit();
    	}
    }
    
    public static int getSearchBarStyle(Context context){
    	// The style is kept as a string, and parseInt throws NumberFormatException if a
    	// non-numeric value was stored; an unset key yields 0.
    	return  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_show_search_bar_style", "0"));	
    }
    
    public static boolean isWallpaperScrolling(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enable_wallpaper_scrolling", true);
    }
    
    
    public static boolean isInfiniteScrolling(Context context) {
        // The key spells "destop", and resetDefaults writes it with the same spelling; a key that
        // differs by one letter would be a different setting.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_destop_enable_infinite_scrolling", true);
    }
    
    public static int getHorizontalMargin(Context context) {
        // Both margins are stored as strings, defaulting to "1", and parsed on every call.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_horizontal_margin", "1"));
    }
    
    public static int getVerticalMargin(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_vertical_margin", "1"));
    }
    
    public static boolean isDesktopLocked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_lock_desktop", false);
    }
    
    public static boolean isDesktopUnlocked(Context context) {
        // Defaults to false and is kept apart from isDesktopLocked's key, so the two flags can be
        // set independently.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_unlock_desktop", false);
    }
    
    public static void setDesktopUnlocked(Context context, boolean state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_desktop_unlock_desktop", state).commit();
    }
    
    public static boolean isHideNotificationBar(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_hide_notification_bar", false);
    }
    
    public static void setHideNotificationBar(Context context ,boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_desktop_hide_notification_bar", value).commit();
    }
    
    public static boolean isHideDesktopIndicator(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_hide_desktop_indicator", false);
    }
    
    public static boolean isHideShadow(Context context) {
        // Defaults to true, unlike the other hide flags next to it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_hide_shadow", true);
    }
    
    public static void setIosAndroidForStatistics(Context context,String platform) {
    	// The platform string is stored as given; no getter for it exists in this class.
    	PreferenceManager.getDefaultSharedPreferences(context).edit()
    			.putString("pref_ios_android_for_statistics",platform)
    			.commit();
    }
    
    public static String getTransitionEffect(Context context) {
        // The returned name is meant for transitionEffectCode; the "Standard" default maps to
        // 0x1001.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_transition_effect", "Standard");
        
    }
    
    public static boolean isTransparentStatusBarClone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_transparent_status_bar_clone", false);
    }
    
    public  static boolean isShowNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_show_notification", false);
    }
    
    public static int getIconLabelColor(Context context){
        // Color.WHITE is an opaque ARGB int used when no colour has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_desktop_icon_label_color", Color.WHITE);
    }

    public static boolean isHideIconLabel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_hide_icon_label", false);
    }
    
    public static int getWallpaperSelectStyle(Context context) {
		// The default depends on the running API level: "0" on Jelly Bean or newer, "1" below it;
		// resetDefaults writes the same rule.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
				getString("pref_desktop_style_to_select_wallpaper", android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "0" : "1"));
	}
    
    public static int getMinimumDesktopNumber(Context context) {
        // Parsed from a string that defaults to "1".
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_minimum_desktop_number", "1"));
    }
    
    public static boolean isSideBarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_desktop_enable_side_bar", true);
    }

    public static void setDesktopIconScale(Context context, float scale) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_desktop_icon_scale", scale).commit();
    }

    public static float getDesktopIconScale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_desktop_icon_scale", 1f);
    }

    public static int getWidgetPadding(Context context) {
        // A widget padding of 0 applies while the key is unset, which resetDefaults also brings
        // back by removing the key.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_desktop_widget_padding", "0"));
    }

    public static void setKkColorWallpaper(Context context) {
        // 0xFFFFFF has no alpha byte, so as an ARGB int its alpha is 0, unlike the Color.WHITE
        // (0xFFFFFFFF) used for the other colour defaults.
        int white = 0xFFFFFF;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_desktop_kk_color_wallpaper", white).commit();
    }
    
    public static void setHideApps(Context context,String hiddenApps) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit()
    			.putString("pref_hide_apps",hiddenApps)
    			.commit();
    	// Notified after the commit, the same way setPrivateFolderApps does it.
    	LauncherModel.updateHiddenApps(context,hiddenApps);
    }
    
    /** Fills the settings that are not set yet with the defaults of the settings screen. */
    public static void init(Context context) {
        // With readAgain false, PreferenceManager applies the XML defaults only the first time it
        // runs for this file; later calls do nothing, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(context, R.xml.launcher_settings, false);
    }

    public static String getHideApps(Context context) {
        // An empty string means no apps are hidden.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_hide_apps","");
    }

    public static int getDockIconNum(Context context) {
        // Logs at error level on every call, and getLauncherMode below logs again each time it is
        // called.
        Log.e("Test", "getDockIconNum");
        int num = 0;
        // The stored count wins when present; otherwise mode "0" falls back to the
        // config_dock_num_ios resource.
        num = getLauncherMode(context).equals("0") ? Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_icons", String.valueOf(context.getResources().getInteger(R.integer.config_dock_num_ios)))) : num;
        // Mode "1" falls back to the config_dock_num resource instead. Any other mode string
        // leaves num at 0 even if a count is stored; for example, mode "2" with "5" stored returns
        // 0.
        num = getLauncherMode(context).equals("1") ? Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_icons", String.valueOf(context.getResources().getInteger(R.integer.config_dock_num)))) : num;
        return num;
    }

    public static void setDockIcons(Context context, int newNum) {
        // Stored as a string so that it reads back through the same string key getDockIconNum
        // parses.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_dock_icons", String.valueOf(newNum)).commit();
    }


    public static void setDockShowAllApps(Context context, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_dock_show_allapps", val).commit();

    }

    public static void setDockIconSize(Context context, float val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_dock_icon_size", val).commit();
    }

    public static float getDockIconSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_dock_icon_size", 1f);
    }

    public static int getDockPages(Context context) {
        // The page count is parsed from a string defaulting to "1".
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_pages", "1"));
    }

    public static boolean isDockEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dock_enable_dock", true);
    }

    public static boolean isDockShowAllApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dock_show_allapps", false);
    }

    public static boolean isDockAllowWidgets(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dock_allow_widgets_in_dock", false);
    }
    
    public static void setDockAppUpAndDown(Context context,String val){
    	
    	// A null value makes the editor drop the key, so the getter then returns its null default.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_dock_app_up_and_down", val).commit();
    	
    }
    
    public static String getDockAppUpAndDown(Context context) {
        // null, not an empty string, means nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_app_up_and_down",null);
    }
    
    public static boolean isDockAppUpAndDownEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dock_app_up_and_down_enable", false);
    }
    
    public static void setDockAppUpAndDownEnabled(Context context,boolean val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_dock_app_up_and_down_enable", val).commit();
    }

    public static int getDockHeight(Context context) {
        // Reads "2" while unset; resetDefaults removes the key, which brings this default back.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dock_height", "2"));
    }

	public static int getDockWidthMargin(Context context){
	    // Falls back to the stored default margin, which is itself -1 while unset. The int is
	    // turned into a string and parsed back, so with neither key set the result is -1.
	    return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
	    		getString("pref_dock_width_margin", String.valueOf(getDockWidthMarginDefault(context))));
	}
	
	public static void setDockWidthMargin(Context context, String widthMargin){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_dock_width_margin", widthMargin).commit();
	}
	
    public static int getDockWidthMarginDefault(Context context){
        // The default margin is kept as a string; "-1" stands in while nothing has been stored,
        // and parseInt throws on a non-numeric value.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
        		getString("pref_dock_width_margin_default", "-1"));
    }
    
    public static void setDockWidthMarginDefault(Context context, String widthMarginDefault){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_dock_width_margin_default", widthMarginDefault).commit();
    }
    
    public static void setSideBarFavoriteApp(Context context,String packageName) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit()
		  .putString("pref_side_bar_favorite_app_pkg", packageName)
		  .commit();
    }
	
    public static String getSideBarFavoriteApp(Context context) {
    	// Empty string when no favourite app has been chosen.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_side_bar_favorite_app_pkg", "");
    }
    
    public static void setPrefString(Context context,String key,String value) {
    	// Writes any caller-chosen key, so it can overwrite a key that one of the typed getters
    	// here reads with another type; reading such a key with the wrong type throws
    	// ClassCastException.
    	PreferenceManager.getDefaultSharedPreferences(context).edit()
    	.putString(key, value)
    	.commit();
    }
	
    public static String getPrefString(Context context,String key) {
    	// The generic read defaults to "", unlike getStringByKey, which has a default per key.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
    
    public static String getSidebarPhone(Context context) {
        // Each sidebar shortcut reads its own key and returns "" while unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sidebar_phone", "");
    }
    
    public static String getSidebarFlashlight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sidebar_flashlight", "");
    }
    
    public static String getSidebarClock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sidebar_clock", "");
    }
    
    public static String getSidebarCalculator(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sidebar_calculator", "");
    }
    
    public static String getSidebarCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sidebar_camera", "");
    }
    
    public static int getFolderBackgroundColor(Context context) {
        // Opaque white is the folder background used when no colour has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_folder_background_color", Color.WHITE);
    }
    
	public static void setFolderTextSize(Context context,float newSize) {
		// The folder text size is stored as a float scale; 1f is both the default and the reset
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putFloat("pref_folder_text_size", newSize).commit();
	}
	public static float getFolderTextSize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getFloat("pref_folder_text_size", 1f);
	}
    
    public static int getFolderIconLabelColor(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_folder_icon_label_color", Color.WHITE);
    }

    public static int getFolderPreviewBackground(Context context) {
        // The folder preview background is a numeric string defaulting to "1".
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_key_folder_preview_background","1"));
    }

    public static void setFolderPreviewBackground(Context context, String val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_folder_preview_background",val).commit();
    }

    public static void setFolderIconScale(Context context, float scale) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("pref_folder_icon_scale", scale).commit();
    }

    public static float getFolderIconScale(Context context) {
        // 1f, meaning unscaled, when unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_folder_icon_scale", 1f);
    }


	public static void setSortFolderSet(Context context, Set<String> pkgnames) {
		// A null set is ignored and leaves the stored set as it was.
		if (null == pkgnames)return;
		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Only a non-empty set is stored; an empty one removes the key, so the getter then returns
		// a fresh empty HashSet.
		if (pkgnames.size() > 0) {
			mSharedPreferences.edit()
			.putStringSet("pref_sort_folder_set", pkgnames).commit();
		} else {
			mSharedPreferences.edit()
			.remove("pref_sort_folder_set").commit();
		}
	}	

	public static Set<String> getSortFolderSet(Context context) {
		// The fallback is a new HashSet on each call, so callers get an empty set and never null.
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getStringSet("pref_sort_folder_set", new HashSet<String>());
	}

	public static void setFolderMakeCoverKey(Context context, String key) {		
		// The static Launcher.hasFolderCoverKey flag is set before the value is written: true for
		// a non-empty key, false for null or "".
		if (null != key && !key.isEmpty() ) {
			Launcher.hasFolderCoverKey = true;
		} else {
			Launcher.hasFolderCoverKey = false;
		}
		// Putting null drops the key, so getFolderMakeCoverKey then returns "".
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("pref_folder_make_cover_key", key).commit();
	}	

	public static String getFolderMakeCoverKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getString("pref_folder_make_cover_key", "");
	}

	public static void setFolderMostUseKey(Context context, String key) {		
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("pref_folder_mostuse_key", key).commit();
	}

	public static void setFolderCategoryKey(Context context, long id , int cate_id){
		// The category name is appended without a separator; cate_id 3 gives the key
		// "pref_folder_category_keygame". An index outside 0 to 14 throws
		// ArrayIndexOutOfBoundsException.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putLong("pref_folder_category_key"+categoryKeys[cate_id], id).commit();
	}

	public static long getFolderCategoryKey(Context context, int cate_id){
		// Uses the same key layout as the setter and returns -1 when no folder id has been stored
		// for that category.
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getLong("pref_folder_category_key"+categoryKeys[cate_id], -1);
		
	}
	
	public static String getFolderMostUseKey(Context context) {
		// Empty string when no most-used folder key has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getString("pref_folder_mostuse_key", "");
	}

	public static void setFolderGameBoostKey(Context context, String key) {		
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("pref_folder_gameboost_key", key).commit();
	}	

	public static String getFolderGameBoostKey(Context context) {
		// Empty string when unset.
		return PreferenceManager.getDefaultSharedPreferences(context)
		.getString("pref_folder_gameboost_key", "");
	}
    
    public static void setThemePackageName(Context context, String packageName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_theme_package_name", packageName).commit();
    }
    
    public static void setThemeAppName(Context context, String appName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_theme_app_name", appName).commit();
    }
    
    public static String getThemePackageName(Context context) {
        // The package and app name defaults are the same string, so both getters agree until a
        // theme is chosen.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_package_name", "com.zenlelix.launcher.androidL");
    }
    
    public static String getThemeAppName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_app_name", "com.zenlelix.launcher.androidL");
    }
    
    public static void setGlobalIconScale(Context context, float scale) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("pref_icon_scale", scale).commit();
    }
    
    public static float getGlobalIconScale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_icon_scale", 1f);
    }
    
    public static int getThemeScrollSpeed(Context context) {
        // Parsed from a string; "100" applies while unset and is what resetDefaults writes.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_scroll_speed", "100"));
    }
    
    public static int getThemeScreenOrientation(Context context) {
        // Orientation code "0" applies while unset.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_screen_orientation", "0"));
    }
    
    public static void setThemeAllTextSize(Context context, float textSize) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("pref_theme_all_text_size", textSize).commit();
    }
    
    public static float getThemeAllTextSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_theme_all_text_size", 1f);
    }

    public static int getThemeAllIconFont(Context context) {
        // The icon font is stored as a numeric string and parsed on each call; resetDefaults
        // removes it, which restores 0.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_all_icon_font", "0"));
    }
    
    public static void setThemeAllIconFont(Context context, String iconFont) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_theme_all_icon_font", iconFont).commit();
    }
    
    public static String getThemeSelectFont(Context context) {
        // The default is a single semicolon-separated string that callers split; it is passed
        // through unchanged.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");
    }
    
    public static void setThemeSelectFont(Context context, String fontStyle) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_theme_select_font", fontStyle).commit();
    }

    public static int getThemeAppOpenAnimation(Context context) {
        // Maps the stored name to an int: "system" gives 0, "slide up" gives 1, and any other
        // name, or an unset key, gives 0.
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_app_open_animation", "system");
        int animationType = 0;
        if ("system".equals(mode)) {
            animationType = 0;
        } else if ("slide up".equals(mode)) {
            animationType = 1;
        }
        return animationType;
    }
    
    public static boolean isMissedCallCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_missed_call_count", false);
    }
    
    public static void setMissedBrowserDockDefault(Context context,String missedCallBrowser)
    {
    	 // The value is stored as given; this class has no matching getter for it.
    	 PreferenceManager.getDefaultSharedPreferences(context).edit()
         .putString("pref_more_missed_browser_dock_default", missedCallBrowser).commit();
    }
    
    
    public static boolean isUnreadSmsCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_sms_count", false);
    }
    
    public static boolean isUnreadGmailCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_gmail_count", false);
    }
    
    public static boolean isUnreadWhatsappCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_whatsapp_count", false);
    }
    
    public static boolean isUnreadNotifierFirst(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_notifier_first", false);
    }
    
    public static boolean isUnreadNotifierSecond(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_notifier_second", false);
    }
    
    public static boolean isUnreadNotifierThird(Context context) {
        // The key is spelled "thired", and getUnreadNotifierText and resetDefaults use the same
        // spelling.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_more_unread_notifier_thired", false);
    }
    

        public static String getUnreadNotifierText(Context context,String pref) {
	        
                // pref must not be null, since equals is called on it. The two notifier names
                // tested here always get null, with no read.
                if(pref.equals("pref_more_unread_facebook_notifier") || pref.equals("pref_more_unread_whatapp_notifier"))
                    {
                        return null;
                    }
	        else if(pref.equals("pref_more_unread_notifier_first"))
                    {
                        // Each notifier name maps to its own key with a "_string" suffix; a known
                        // name whose key is unset gives "".
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_unread_notifier_first_string", "");
                    }
		else if(pref.equals("pref_more_unread_notifier_second"))
                    {
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_unread_notifier_second_string", "");
                    }
		else if(pref.equals("pref_more_unread_notifier_thired"))
                    {
                       return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_more_unread_notifier_thired_string", "");
                    }
                // Any name not matched above also gives null, so null means either an excluded
                // name or an unknown one.
                return null;
               
                
        }
        
        public static void setStringByKey(final Context context,String value,String key) {
                // Only 13 fixed key names are stored; any other key falls through every branch and
                // nothing is written.
                SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
                
                if(key.equals("pref_more_missed_call_count_string")){
                        settings.edit().putString("pref_more_missed_call_count_string", value).commit();
                        // After the commit, the matching static checkbox in LauncherSetting is
                        // ticked if that screen has created it; when it is null only the value is
                        // stored.
                        if(LauncherSetting.missedCallPref!=null)
                                LauncherSetting.missedCallPref.setChecked(true);
                        
                }
                else if(key.equals("pref_more_unread_sms_count_string")){
                        settings.edit().putString("pref_more_unread_sms_count_string", value).commit();
                        if(LauncherSetting.unreadSmsPref!=null)
                                LauncherSetting.unreadSmsPref.setChecked(true);
                }
                else if(key.equals("pref_more_unread_gmail_count_string")){
                        // The mail key and all the gesture keys below are only written, with no UI
                        // update.
                        settings.edit().putString("pref_more_unread_gmail_count_string", value).commit();
                }
                else if(key.equals("pref_guesture_swipe_down_string")){
                        settings.edit().putString("pref_guesture_swipe_down_string", value).commit();
                }
                else if(key.equals("pref_guesture_swipe_up_string")){
                         settings.edit().putString("pref_guesture_swipe_up_string", value).commit();
                }
                else if(key.equals("pref_guesture_pinch_in_string")){
                        settings.edit().putString("pref_guesture_pinch_in_string", value).commit();
                }
                else if(key.equals("pref_guesture_pinch_out_string")){
                        settings.edit().putString("pref_guesture_pinch_out_string", value).commit();
                }
                else if(key.equals("pref_guesture_desktop_double_tap_string")){
                         settings.edit().putString("pref_guesture_desktop_double_tap_string", value).commit();
                }
                else if(key.equals("pref_guesture_long_press_menu_button_string")){
                        settings.edit().putString("pref_guesture_long_press_menu_button_string", value).commit();
                }
                else if(key.equals("pref_guesture_two_fingers_up_string")){
                        settings.edit().putString("pref_guesture_two_fingers_up_string", value).commit();
                }
                else if(key.equals("pref_guesture_two_fingers_down_string")){
                        settings.edit().putString("pref_guesture_two_fingers_down_string", value).commit();
                }
                else if(key.equals("pref_guesture_two_fingers_rotate_ccw_string")){
                        settings.edit().putString("pref_guesture_two_fingers_rotate_ccw_string", value).commit();
                }
                else if(key.equals("pref_guesture_two_fingers_rotate_cw_string")){
                        settings.edit().putString("pref_guesture_two_fingers_rotate_cw_string", value).commit();
                }
                
                
                
        }

        public static String getStringByKey(Context context,String key) {
                // The first three keys fall back to a default "package;activity;" string that
                // names the app to open.
                if(key.equals("pref_more_missed_call_count_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("pref_more_missed_call_count_string", "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
                }
                else if(key.equals("pref_more_unread_sms_count_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("pref_more_unread_sms_count_string", "com.android.mms;com.android.mms.ui.ConversationList;");
                }
                else if(key.equals("pref_more_unread_gmail_count_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("pref_more_unread_gmail_count_string", "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");
                        
                }
                else if(key.equals("pref_guesture_swipe_down_string")){
                        // Gesture target strings fall back to noDefault, so an unset gesture reads
                        // as null.
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_swipe_down_string", noDefault);
                }
                else if(key.equals("pref_guesture_swipe_up_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_swipe_up_string", noDefault);
                }
                else if(key.equals("pref_guesture_pinch_in_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_pinch_in_string", noDefault);
                }
                else if(key.equals("pref_guesture_pinch_out_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_pinch_out_string", noDefault);
                }
                else if(key.equals("pref_guesture_desktop_double_tap_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_desktop_double_tap_string", noDefault);
                }
                else if(key.equals("pref_guesture_long_press_menu_button_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_long_press_menu_button_string", noDefault);
                }
                else if(key.equals("pref_guesture_two_fingers_up_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_up_string", noDefault);
                }
                else if(key.equals("pref_guesture_two_fingers_down_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_down_string", noDefault);
                }
                else if(key.equals("pref_guesture_two_fingers_rotate_ccw_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_rotate_ccw_string", noDefault);
                }
                else if(key.equals("pref_guesture_two_fingers_rotate_cw_string")){
                        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_guesture_two_fingers_rotate_cw_string", noDefault);
                }
                // An unknown key also returns null, so callers cannot tell it apart from an unset
                // gesture.
                return null;
        }



        




    public static boolean isUnreadK9Count(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_more_unread_k9mail_count", false);
	}
    
    public static boolean isUnreadSamsungEmailCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_more_unread_samsung_email_count", false);
	}   

    
    public static boolean isUnreadCountsEnabled(Context context) {
        // Defaults to false; the per-app count flags above are read separately.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_enable_unread_counts", false);
    }
    public static String getMissedCallDockDefault(Context context) {
        // The default is the same "package;activity;" string getStringByKey uses for the
        // missed-call key, but it is stored under a different key.
        return PreferenceManager.getDefaultSharedPreferences(context)
               .getString("pref_more_missed_call_count_dock_default", "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
    }

    public static void setMissedCallDockDefault(Context context, String dockDefault) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_more_missed_call_count_dock_default", dockDefault).commit();
    }

    public static String getUnreadSmsDockDefault(Context context) {
        // The same applies to the SMS default, kept apart from the "_string" key that
        // resetDefaults rewrites.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_more_unread_sms_count_dock_default", "com.android.mms;com.android.mms.ui.ConversationList;");
    }

    public static void setUnreadSmsDockDefault(Context context, String dockDefault) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_more_unread_sms_count_dock_default", dockDefault).commit();
    }
    
    public static int getSwipeDownGesture(Context context) {
        // Gesture actions are numeric strings; swipe down defaults to "1", and resetDefaults
        // writes the same value.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_swipe_down", "1"));
    }

    public static int getSwipeUpGesture(Context context) {
        // Swipe up defaults to "11", the one gesture default above 1.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_swipe_up", "11"));
    }

    public static int getPinchInGesture(Context context) {
        // The gestures from here on default to "0", which the is...Enabled checks below treat as
        // off.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_pinch_in", "0"));
    }

    public static int getPinchOutGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_pinch_out", "0"));
    }

    public static int getDesktopDoubleTapGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_desktop_double_tap", "0"));
    }

    public static int getLongPressMenuGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_long_press_menu_button", "0"));
    }

    public static int getTwoFingersUpGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_two_fingers_up", "0"));
    }

    public static int getTwoFingersDownGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_two_fingers_down", "0"));
    }

    public static int getTwoFingersRotateCcwGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_two_fingers_rotate_ccw", "0"));
    }

    public static int getTwoFingersRotateCwGesture(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_two_fingers_rotate_cw", "0"));
    }

    public static void setShortcutIntent(Context context, String key, String value) {
        // The caller's key gets the suffix "_shortcut_intent", so each gesture or action keeps its
        // own intent URI.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key + "_shortcut_intent", value).commit();
    }

    public static String getShortcutIntent(Context context, String key) {
        // While unset, the default is the URI of an intent that opens the Launcher activity, built
        // fresh from the context on each call.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key + "_shortcut_intent", new Intent(context, Launcher.class).toURI());
    }

    public static boolean isSwipeGestureEnabled(Context context) {
        // A gesture counts as on when its action code is not 0; with the defaults of "1" and "11"
        // this returns true.
        boolean down = getSwipeDownGesture(context) != 0;
        boolean up = getSwipeUpGesture(context) != 0;
        return down || up;
    }

    public static boolean isPinchGestureEnabled(Context context) {
        // Both pinch defaults are "0", so this is false until one of them is changed.
        boolean in = getPinchInGesture(context) != 0;
        boolean out = getPinchOutGesture(context) != 0;
        return in || out;
    }

    public static boolean isTwoFingersUpDownEnabled(Context context) {
        boolean up = getTwoFingersUpGesture(context) != 0;
        boolean down = getTwoFingersDownGesture(context) != 0;
        return up || down;
    }

    public static boolean isTwoFingersRotateEnabled(Context context) {
        boolean ccw = getTwoFingersRotateCcwGesture(context) != 0;
        boolean cw = getTwoFingersRotateCwGesture(context) != 0;
        // The order of the operands has no effect on the result.
        return cw || ccw;
    }

    public static boolean isHomeButtonTurnOffScreen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_guesture_home_button_to_turn_off_screen", false);
    }
    
    public static boolean isHomeButtonTurnOffScreenEnabled(Context context) {
        // A flag kept separate from the on/off setting above; enableHomeButtonTurnOffScreen can
        // only set it to true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_guesture_home_button_to_turn_off_screen_enable",false);
    }
    
    public static void enableHomeButtonTurnOffScreen(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_guesture_home_button_to_turn_off_screen_enable",true).commit();
    }

    /** Nothing but the premium key unlocks the home-button gesture. */
    public static boolean canUnlockHomeButtonGesture(Context context) {
        // The result is the constant false; no preference is read and the context is not used.
        return false;
    }

    public static boolean isDoubleTapTurnOffScreen(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_guesture_desktop_double_tap_to_turn_off_screen", false);
    }

    public static boolean isDoubleTapTurnOnScreen(Context context){
        // Defaults to true, unlike the turn-off counterpart above it.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_guesture_desktop_double_tap_to_turn_on_screen", true);
    }

    public static boolean isPersistent(Context context) {
        // Defaults to true; resetDefaults writes true again.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_persistent",true);
    }

    public static void setTrialFeature(Context context, long val){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_trial_feature", val).commit();
    }
    
    public static long getTrialFeature(Context context){
        // 0 is returned while no trial value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_trial_feature", 0);
    }
    
    public static int getWhatsappWidgetId(Context context) {
    	// -1 means no widget id has been stored.
    	return PreferenceManager.getDefaultSharedPreferences(context).getInt("whatsapp_widget_id", -1);
    }
    
    public static void setWhatsappWidgetId(Context context, int widgetId) {
    	PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("whatsapp_widget_id", widgetId).commit();
    }

    
    public static void setAllAppsStyle(Context context,boolean val) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("pref_allapps_style", val).commit();
    }

    public static boolean isAllAppsStyle(Context context) {
            // Defaults to false when the style has never been set.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_allapps_style", false);
    }

    public static String getLauncherMode(Context context) {
        Log.e("Test", "getLauncherMode");
        // The mode lives in its own "pref_switch_file" file, so init and resetDefaults leave it
        // alone; "1" is the default. It logs at error level on every call.
        return context.getSharedPreferences("pref_switch_file", Context.MODE_PRIVATE).getString("pref_switch_mode", "1");
    }

    public static void setLauncherMode(Context context,String val) {
        // Written to the same separate file the getter reads.
        context.getSharedPreferences("pref_switch_file", Context.MODE_PRIVATE).edit()
                .putString("pref_switch_mode", val).commit();
    }


    public static void resetDefaults(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Every change below goes into one editor, so the reset becomes visible all at once at the
        // final commit.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Goes through defaultGridRowSize, so a default stored by setDefaultDesktopGridRowSize is
        // restored rather than the resource value.
        editor.putInt("pref_desktop_grid_row_size", defaultGridRowSize(context));
        editor.putInt("pref_desktop_grid_cloumn_size", context.getResources().getInteger(R.integer.config_desktop_grid_column));
        editor.putFloat("pref_dock_icon_size", 1f);
        // Mode "0" picks the config_dock_num_ios resource, and every other mode picks
        // config_dock_num, whereas getDockIconNum returns 0 for modes other than "0" and "1".
        editor.putString("pref_dock_icons", String.valueOf(context.getResources().getInteger(getLauncherMode(context).equals("0") ? R.integer.config_dock_num_ios : R.integer.config_dock_num)));
        editor.putString("pref_app_drawer_icon_position", "1");
        editor.putBoolean("pref_enable_wallpaper_scrolling", true);
        editor.putFloat("pref_desktop_text_size", 1f);
        editor.putFloat("pref_folder_text_size", 1f);
        editor.putFloat("pref_theme_all_text_size", 1f);
        editor.putFloat("pref_icon_scale", 1f);
        editor.putFloat("pref_desktop_icon_scale", 1f);
        editor.putFloat("pref_folder_icon_scale", 1f);
        editor.putBoolean("pref_destop_enable_infinite_scrolling", true);
        editor.putBoolean("pref_more_missed_call_count", false);
        editor.putBoolean("pref_more_unread_sms_count", false);
        editor.putBoolean("pref_more_unread_gmail_count", false);
        // Restores the "package;activity;" targets that getStringByKey falls back to for the same
        // three keys.
        editor.putString("pref_more_missed_call_count_string", "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
        editor.putString("pref_more_unread_sms_count_string", "com.android.mms;com.android.mms.ui.ConversationList;");
        editor.putString("pref_more_unread_gmail_count_string", "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");
        editor.putString("pref_more_missed_call_count_string", "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
        editor.putString("pref_more_unread_sms_count_string", "com.android.mms;com.android.mms.ui.ConversationList;");
        editor.putString("pref_more_unread_gmail_count_string", "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");
        editor.putString("pref_more_unread_notifier_first_string", "");
        editor.putString("pref_more_unread_notifier_second_string", "");
        editor.putString("pref_more_unread_notifier_thired_string", "");
        editor.putBoolean("pref_key_persistent", true);
        editor.putString("pref_dock_pages", "1");
        editor.putString("pref_desktop_horizontal_margin", "1");
        editor.putString("pref_desktop_vertical_margin", "1");
        editor.putBoolean("pref_desktop_lock_desktop", false);
        editor.putBoolean("pref_desktop_hide_notification_bar", false);
        // The gesture codes go back to the same defaults their getters use, so
        // isSwipeGestureEnabled becomes true and the other enabled checks false.
        editor.putString("pref_guesture_swipe_down", "1");
        editor.putString("pref_guesture_swipe_up", "11");
        editor.putString("pref_guesture_pinch_in", "0");
        editor.putString("pref_guesture_pinch_out", "0");
        editor.putString("pref_guesture_desktop_double_tap", "0");
        editor.putString("pref_guesture_two_fingers_down", "0");
        editor.putString("pref_guesture_two_fingers_up", "0");
        editor.putString("pref_guesture_two_fingers_rotate_ccw", "0");
        editor.putString("pref_guesture_two_fingers_rotate_cw", "0");
        editor.putString("pref_guesture_long_press_menu_button", "0");
        editor.putBoolean("pref_desktop_hide_desktop_indicator", false);
        editor.putBoolean("pref_dock_enable_dock", true);
        editor.putString("pref_desktop_transition_effect", "Standard");
        editor.putBoolean("pref_desktop_hide_shadow", true);
        editor.putBoolean("pref_dock_allow_widgets_in_dock", false);
        // Putting null drops the key, so getDockAppUpAndDown returns null afterwards.
        editor.putString("pref_dock_app_up_and_down", null);
        editor.putBoolean("pref_dock_app_up_and_down_enable", false);
        editor.putBoolean("pref_desktop_transparent_status_bar_clone", false);
        editor.putBoolean("pref_desktop_show_notification", false);
        editor.putInt("pref_desktop_icon_label_color", Color.WHITE);
        editor.putInt("pref_folder_background_color", Color.WHITE);
        editor.putInt("pref_folder_icon_label_color", Color.WHITE);
        editor.putBoolean("pref_desktop_hide_icon_label", false);
        editor.putString("pref_key_folder_preview_background", "1");
        editor.putString("pref_theme_scroll_speed", "100");
        editor.putString("pref_theme_screen_orientation", "0");
        // Removing the style lets getFolderPreviewStyle fall back to "grid2", giving 2.
        editor.remove("pref_key_folder_preview_style");
        // Uses the same API-level rule as getWallpaperSelectStyle's default.
        editor.putString("pref_desktop_style_to_select_wallpaper", android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "0" : "1");
        editor.remove("pref_apps_sort_new");
    	editor.putBoolean("pref_guesture_home_button_to_turn_off_screen", false);
        editor.putString("pref_desktop_minimum_desktop_number", "1");
        editor.putString("pref_theme_animation_speed", "100");
        editor.putBoolean("pref_desktop_enable_side_bar", true);
        // Removed keys go back to their getters' fallbacks, for example 0 for the icon font and 2
        // for the dock height.
        editor.remove("Horizontal");
        editor.remove("pref_theme_ui_size_mode");
        editor.remove("pref_theme_all_icon_font");
        editor.remove("pref_side_bar_background_color");
        editor.remove("pref_side_bar_everywhere_background_color");
        editor.remove("pref_dock_height");
        // The value is read from the current preferences before the commit, so the margin is set
        // to the stored default, or to -1 if none is stored.
        editor.putString("pref_dock_width_margin", String.valueOf(getDockWidthMarginDefault(context)));
        editor.putBoolean("pref_desktop_unlock_desktop", false);
        editor.putString("pref_side_bar_favorite_app_pkg", "");
        editor.putBoolean("pref_side_bar_popular_app_light_state", false);
        editor.remove("pref_desktop_widget_padding");
        editor.putBoolean("pref_more_unread_k9mail_count", false);
        editor.putBoolean("pref_more_unread_samsung_email_count", false);
        editor.putString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");       
        editor.putBoolean("pref_guesture_desktop_double_tap_to_turn_off_screen", false);
        // The same 0xFFFFFF, with no alpha byte, that setKkColorWallpaper writes.
        editor.putInt("pref_desktop_kk_color_wallpaper", 0xFFFFFF);
        editor.putString("pref_theme_app_open_animation", "system");
        editor.putBoolean("Icon_with_uni_style", false);
        editor.putBoolean("drag_handle_enable", true);
        // One synchronous commit writes every change above; its result is ignored.
        editor.commit();
    }

    public static String getNotificationToolbarMore(final Context context) {
	// While unset, this falls back to NotificationToolbarMoreActivity.defaultTabs.
	return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_notification_toolbar_more",
	    NotificationToolbarMoreActivity.defaultTabs);
    }

    public static boolean isNotificationSet(final Context context) {
        // Defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_set_notification", true);
    }

    public static void setNotificationSet(final Context context, final boolean pref_set_notification) {
	PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_set_notification", pref_set_notification).commit();
    }

    public static void setNotificationToolbarMore(final Context context, final String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_notification_toolbar_more", value).commit();
    }

    /**
     * Used as a file name, not a key: the restart time is stored in its own preferences file under
     * logRestartTimeKey.
     */
    public static String logExtraKey = "log_extra_data";
    public static String logRestartTimeKey = "log_extra_restart_time";

    // Returns the stored restart time and resets it to 0
    public static long takeLogRestartTime(Context context) {
	SharedPreferences sp = context.getSharedPreferences(logExtraKey, Context.MODE_PRIVATE);
	// A missing key and a value already taken both read as 0, so callers cannot tell them apart.
	Long restartTime = sp.getLong(logRestartTimeKey, 0);
	// Writes 0 after reading, so a second call returns 0 until setLogRestartTime stores a new
	// time.
	sp.edit().putLong(logRestartTimeKey, 0).commit();
	return restartTime;
    }
    
    public static void setLogRestartTime(Context context, long time) {
	context.getSharedPreferences(logExtraKey, Context.MODE_PRIVATE).edit().putLong(logRestartTimeKey, time).commit();
    }

    public static void setOverviewScrollStyle(Context context, String style) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("overview_scroll_style", style).commit();
    }

    public static String getOverviewScrollStyle(Context context) {
        // "None" is returned while no scroll style has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("overview_scroll_style","None");
    }
    
    public static boolean isDragHandleEnabled(Context context){
        // Defaults to true, and resetDefaults writes true again.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("drag_handle_enable", true);
    }
    
    public static boolean isFirstAction(String action, Context context) {
        // Each action name is its own key in the "AppStartFirstActions" file, which also holds the
        // welcome flag.
        SharedPreferences sp = context.getSharedPreferences("AppStartFirstActions", Context.MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean(action, true);
        // Clears the flag on the first call, so this returns true once per action name and false
        // ever after; the name "IsFirstRunWelcome" would also clear the welcome flag.
        if (isFirstRun) sp.edit().putBoolean(action,false).commit();
        return isFirstRun;
    }

    public static boolean isFirstRunWelcome(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AppStartFirstActions", Context.MODE_PRIVATE);
        // Reading the flag does not change it; only setFirstRunWelcomeDone clears it.
        return sp.getBoolean("IsFirstRunWelcome", true);
    }

    public static void setFirstRunWelcomeDone(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("AppStartFirstActions", Context.MODE_PRIVATE);
        sp.edit().putBoolean("IsFirstRunWelcome", false).commit();
    }

    /** Whether the desktop was laid out in the Android style (true) or the iOS style. */
    public static void setAndroidStyle(Context context, boolean androidStyle) {
        // No getter for this flag exists in this class.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_android_style", androidStyle).commit();
    }

    /** The grid preset the desktop was laid out with. */
    public static void setGridLayout(Context context, int layout) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_grid_layout", layout).commit();
    }

    public static void setClearRecentTime(Context context) {
        // The current time in milliseconds is stored as a decimal string, so readers must parse it
        // back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ClearRecentTime", System.currentTimeMillis() +"").commit();
    }

    public static String getClearRecentTime(Context context) {
        // "0" is returned while no time has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ClearRecentTime", "0");
    }

    /**
     * The address of a server that the code names, moved onto the base that the setting
     * "server_" + its host holds, where one is set: runs and tests point it at the stand-in.
     */
    public static String serverUrl(Context context, String url) {
        // Only the host part is used to pick the setting, so every path on the same host is moved
        // onto the same base.
        String host = Uri.parse(url).getHost();
        // A null base means no override is set, and the address is then returned unchanged.
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString("server_" + host, null);
        return base == null ? url : base + url.substring(url.indexOf(host) + host.length());
    }
}
