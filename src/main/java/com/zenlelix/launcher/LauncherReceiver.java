/*
 * Dispatches launcher broadcasts by comparing the intent action with each known action in turn.
 * The actions cover picking sidebar favorite apps, brightness changes, hidden-app updates to
 * folders and workspace icons, wallpaper changes, removal of gesture cover widgets, theme
 * selection, and refreshing cached ad offers. Each branch acts directly on the Launcher passed to
 * the constructor, and a null intent is ignored. The ad-offer branch schedules an alarm that sends
 * its own action again, so it keeps rescheduling itself.
 */
package com.zenlelix.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.theme.store.apppick.BatMobiAdService;
import com.zenlelix.launcher.theme.store.apppick.DeviceInfo;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.slidingmenu.BrightnessController;

import java.util.ArrayList;
import java.util.List;

final class LauncherReceiver extends BroadcastReceiver
{
  final Launcher launcher;

  LauncherReceiver(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      // An action that matches none of the branches below does nothing.
      if (action.equals("com.zenlelix.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS"))
        AppsSelectActivity.launch(launcher, AppUtils.parseComponentNames(SettingPrefs.getSideBarFavoriteApp(launcher)),
            launcher.getString(R.string.sidebar_favorite_app_title));
      else if (action.equals("com.zenlelix.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS"))
        BrightnessController.applyBrightness(intent.getIntExtra("extra_change_brightness_progress", -1), launcher);
      else if (action.equals("com.zenlelix.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS"))
        BrightnessController.updateBrightness(intent.getIntExtra("extra_change_brightness_progress", -1), launcher);
      else if (action.equals("com.zenlelix.launcher.ACTION_HIDE_APPS_CHANGE")) {
        // Folder ids and folder contents are parallel lists. The i-th contents list replaces the
        // contents of the folder with the i-th id, so the contents list needs at least as many
        // entries as there are ids.
        ArrayList<Integer> folderIds = intent.getIntegerArrayListExtra("extra_hide_apps_change_folder_ids");
        if ((folderIds != null) && (folderIds.size() != 0)) {
          ArrayList folderContents = intent.getParcelableArrayListExtra("extra_hide_apps_change_folder_contents");
          for (int i = 0; i < folderIds.size(); i++) {
            launcher.updateFolderContents(LauncherModel.getFolderById(folderIds.get(i)),
                (List) folderContents.get(i), false);
          }
        }
        // The recover list may be null. Hidden workspace icons are updated only when a remove list
        // is present.
        ArrayList<ComponentName> recoverItems = intent.getParcelableArrayListExtra("extra_hide_workspace_recover_items");

        ArrayList<ComponentName> removeItems = intent.getParcelableArrayListExtra("extra_hide_workspace_remove_items");
        if (removeItems != null) {
          Launcher.updateHiddenAppIcons(launcher, removeItems, recoverItems);
        }
      } else if (action.equals(Intent.ACTION_WALLPAPER_CHANGED)) {
        // The stored wallpaper color preference is updated before the launcher is told the
        // wallpaper changed.
        SettingPrefs.setKkColorWallpaper(launcher);
        Launcher.onWallpaperChanged();
      }
      else if (action.equals("com.zenlelix.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT")) {
        // Entries for the given widget component are dropped from the stored gesture widget
        // string. Their widget ids are freed from the host and from gestureWidgetIds.
        ComponentName component = intent.getParcelableExtra("extra_widget_componentname");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        String widgetEntries = prefs.getString("KEY_GESTURE_WIDGET_CN_ID", "");
        String flatComponent = component.flattenToString();
        // This is a substring pre-check. Only entries whose component equals flatComponent
        // exactly are dropped below.
        if (widgetEntries.indexOf(flatComponent) >= 0)
        {
          // entries are stored as "component:widgetId;" pairs
          StringBuilder keptEntries = new StringBuilder();
          // Example: with "a/.W:5;b/.X:7;" and flatComponent "a/.W", widget id 5 is deleted and
          // "b/.X:7;" is stored. An entry that does not split into exactly two parts is dropped
          // from the stored string.
          String[] entries = widgetEntries.split(";");
          for (int k = 0; k < entries.length; k++) {
            String[] parts = entries[k].split(":");
            if (parts.length == 2)
            {
              if (!parts[0].equals(flatComponent))
                keptEntries.append(entries[k]).append(";");
              else {
                // A non-numeric id throws out of onReceive before the preference is rewritten.
                int widgetId = Integer.parseInt(parts[1]);
                launcher.getAppWidgetHost().deleteAppWidgetId(widgetId);

                // Boxing makes this remove the id value itself, not the list element at that
                // index.
                launcher.gestureWidgetIds.remove(Integer.valueOf(widgetId));
              }
            }
          }
          // commit writes synchronously, so the updated string is stored before onReceive returns.
          prefs.edit().putString("KEY_GESTURE_WIDGET_CN_ID", keptEntries.toString()).commit();

          return;
        }
      }
      else if (action.equals("com.zenlelix.launcher.ACTION_APPLY_THEME")) {
        String themePackage = intent.getStringExtra("EXTRA_THEME_PKG");
        String themeName = intent.getStringExtra("EXTRA_THEME_NAME");
        SettingPrefs.setThemePackageName(launcher, themePackage);
        SettingPrefs.setThemeAppName(launcher, themeName);
      } else if (!action.equals("com.zenlelix.launcher.ACTION_HIDE_VIEW")) {
        // Ad refresh: the ad service is restarted with a fresh user agent only when
        // shouldReloadAds is true. The cached offers are then always reloaded into a new list and
        // the next refresh alarm is set.
        if (action.equals("action_updata_batmobiad")) {
          if (BatMobiAdService.shouldReloadAds(launcher)) {
            launcher.userAgent = DeviceInfo.getUserAgent(launcher);
            BatMobiAdService.startAdService(launcher, launcher.userAgent);
          }
          launcher.cachedOffers = new ArrayList<>();
          BatMobiAdService.fillCachedOffers(launcher.getApplicationContext(), launcher.cachedOffers);
          if (launcher.cachedOffers != null) {
            launcher.cachedOfferCount = launcher.cachedOffers.size();
          }

          AlarmManager alarmManager = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
          Intent updateIntent = new Intent("action_updata_batmobiad");
          // FLAG_CANCEL_CURRENT replaces any pending refresh alarm for this action, so only one
          // stays scheduled.
          PendingIntent alarmSender = PendingIntent.getBroadcast(launcher, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
          SharedPreferences settings = launcher.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
          // load_bat_ads_time reads as -1 when it has never been stored.
          long time = settings.getLong("load_bat_ads_time", -1L);

          long offersCacheTime;
          try {
            // A cache time above 28 hours, or a failure while reading it, falls back to 3 hours.
            offersCacheTime = BatMobiAdService.getOffersCacheTime();
            // values above 28 hours fall back to the 3 hour default
            if (offersCacheTime > 28 * 60 * 60 * 1000L)
              offersCacheTime = 3 * 60 * 60 * 1000L;
          } catch (Exception e) {
            e.printStackTrace();
            offersCacheTime = 3 * 60 * 60 * 1000L;
          }
          // Fires at the later of 3 hours or the cache time after the last load, but never before
          // now. For example, a 5 hour cache time gives last load + 5 h. With the -1 default, the
          // time is long past, so the alarm fires at once.
          alarmManager.set(AlarmManager.RTC, Math.max(Math.max(time + 3 * 60 * 60 * 1000L, time + offersCacheTime), System.currentTimeMillis()), alarmSender);
        } else if (action.equals("com.zenlelix.launcher.CHECK_GAME_UPDATE_ACTION")) {
          // Reuses the existing list when there is one, so other holders of that list see the
          // reloaded offers.
          if (launcher.cachedOffers != null)
            launcher.cachedOffers.clear();
          else
            launcher.cachedOffers = new ArrayList<>();
          BatMobiAdService.fillCachedOffers(launcher.getApplicationContext(), launcher.cachedOffers);
          if (launcher.cachedOffers != null) {
            launcher.cachedOfferCount = launcher.cachedOffers.size();
          }
        }
      }
    }
  }
}
