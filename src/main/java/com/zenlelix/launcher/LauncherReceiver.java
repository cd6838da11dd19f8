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

final class Launcher$6 extends BroadcastReceiver
{
  final Launcher this$0;

  Launcher$6(Launcher paramLauncher)
  {
    this$0 = paramLauncher;
  }

  /**
   * Handles the launcher's broadcast actions. A null intent is ignored, and unknown actions fall
   * through with no effect. ACTION_HIDE_VIEW is matched on purpose so that it does nothing.
   */
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if (str1.equals("com.zenlelix.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS"))
        AppsSelectActivity.launch(this$0, AppUtils.parseComponentNames(SettingPrefs.getSideBarFavoriteApp(this$0)),
            this$0.getString(R.string.sidebar_favorite_app_title));
      else if (str1.equals("com.zenlelix.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS"))
        BrightnessController.applyBrightness(paramIntent.getIntExtra("extra_change_brightness_progress", -1), this$0);
      else if (str1.equals("com.zenlelix.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS"))
        BrightnessController.updateBrightness(paramIntent.getIntExtra("extra_change_brightness_progress", -1), this$0);
      else if (str1.equals("com.zenlelix.launcher.ACTION_HIDE_APPS_CHANGE")) {
        // The folder ids and folder contents lists are paired by index. The contents list must
        // have at least as many entries as the ids list.
        ArrayList<Integer> localArrayList1 = paramIntent.getIntegerArrayListExtra("extra_hide_apps_change_folder_ids");
        if ((localArrayList1 != null) && (localArrayList1.size() != 0)) {
          ArrayList localArrayList2 = paramIntent.getParcelableArrayListExtra("extra_hide_apps_change_folder_contents");
          for (int i = 0; i < localArrayList1.size(); i++) {
            this$0.updateFolderContents(LauncherModel.getFolderById((long) localArrayList1.get(i).intValue()),
                (List) localArrayList2.get(i), false);
          }
        }
        // The recover list may be null. The call below runs only when there is a remove list.
        ArrayList localArrayList3 = paramIntent.getParcelableArrayListExtra("extra_hide_workspace_recover_items");

        ArrayList localArrayList4 = paramIntent.getParcelableArrayListExtra("extra_hide_workspace_remove_items");
        if (localArrayList4 != null) {
          Launcher.access$4100(this$0, localArrayList4, localArrayList3);
        }
      } else if (str1.equals("android.intent.action.WALLPAPER_CHANGED")) {
        SettingPrefs.setKkColorWallpaper(this$0);
        Launcher.onWallpaperChanged();
      }
      else if (str1.equals("com.zenlelix.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT")) {
        ComponentName localComponentName = (ComponentName) paramIntent.getParcelableExtra("extra_widget_componentname");
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this$0);
        String str3 = localSharedPreferences.getString("KEY_GESTURE_WIDGET_CN_ID", "");
        String str4 = localComponentName.flattenToString();
        // This is a substring pre-check. Only entries whose component equals str4 exactly are
        // dropped below.
        if (str3.indexOf(str4) >= 0)
        {
          // entries are stored as "component:widgetId;" pairs
          StringBuilder localStringBuilder1 = new StringBuilder();
          String[] arrayOfString1 = str3.split(";");
          for (int k = 0; k < arrayOfString1.length; k++) {
            String[] arrayOfString2 = arrayOfString1[k].split(":");
            // Entries that do not split into exactly one component and one id are left out of the
            // rewritten string. For example, "a/b:5;c/d:7;" with a/b removed becomes "c/d:7;" and
            // widget id 5 is deleted.
            if (arrayOfString2.length == 2)
            {
              if (!arrayOfString2[0].equals(str4))
                localStringBuilder1.append(arrayOfString1[k]).append(";");
              else {
                int m = Integer.parseInt(arrayOfString2[1]);
                this$0.getAppWidgetHost().deleteAppWidgetId(m);

                this$0.gestureWidgetIds.remove(Integer.valueOf(m));
              }
            }
          }
          localSharedPreferences.edit().putString("KEY_GESTURE_WIDGET_CN_ID", localStringBuilder1.toString()).commit();

          return;
        }
      }
      else if (str1.equals("com.zenlelix.launcher.ACTION_APPLY_THEME")) {
        String themePackage = paramIntent.getStringExtra("EXTRA_THEME_PKG");
        String themeName = paramIntent.getStringExtra("EXTRA_THEME_NAME");
        SettingPrefs.setThemePackageName(this$0, themePackage);
        SettingPrefs.setThemeAppName(this$0, themeName);
      } else if (!str1.equals("com.zenlelix.launcher.ACTION_HIDE_VIEW")) {
        if (str1.equals("action_updata_batmobiad")) {
          if (BatMobiAdService.shouldReloadAds(this$0)) {
            this$0.userAgent = DeviceInfo.getUserAgent(this$0);
            BatMobiAdService.startAdService(this$0, this$0.userAgent);
          }
          this$0.cachedOffers = new ArrayList<>();
          BatMobiAdService.fillCachedOffers(this$0.getApplicationContext(), this$0.cachedOffers);
          if (this$0.cachedOffers != null) {
            this$0.cachedOfferCount = this$0.cachedOffers.size();
          }

          // Reschedules this same broadcast. FLAG_CANCEL_CURRENT replaces any earlier pending
          // alarm for it.
          AlarmManager mAlarmManager = (AlarmManager) this$0.getSystemService(Context.ALARM_SERVICE);
          Intent updateIntent = new Intent("action_updata_batmobiad");
          PendingIntent mAlarmSender = PendingIntent.getBroadcast(this$0, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
          SharedPreferences settings = this$0.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS);
          long time = settings.getLong("load_bat_ads_time", -1L);

          long offersCacheTime;
          try {
            offersCacheTime = BatMobiAdService.getOffersCacheTime();
            // values above 28 hours fall back to the 3 hour default
            if (offersCacheTime > 28 * 60 * 60 * 1000L)
              offersCacheTime = 3 * 60 * 60 * 1000L;
          } catch (Exception e) {
            e.printStackTrace();
            offersCacheTime = 3 * 60 * 60 * 1000L;
          }
          // The next load fires at the latest of last load + 3 h, last load + cache time, and now.
          // With a 5 h cache time and a last load at T, it fires at T + 5 h. With no recorded load
          // (time = -1), now wins, so it fires at once.
          mAlarmManager.set(AlarmManager.RTC, Math.max(Math.max(time + 3 * 60 * 60 * 1000L, time + offersCacheTime), System.currentTimeMillis()), mAlarmSender);
        } else if (str1.equals("com.zenlelix.launcher.CHECK_GAME_UPDATE_ACTION")) {
          // Reuses the existing offers list when there is one, instead of replacing it.
          if (this$0.cachedOffers != null)
            this$0.cachedOffers.clear();
          else
            this$0.cachedOffers = new ArrayList<>();
          BatMobiAdService.fillCachedOffers(this$0.getApplicationContext(), this$0.cachedOffers);
          if (this$0.cachedOffers != null) {
            this$0.cachedOfferCount = this$0.cachedOffers.size();
          }
        }
      }
    }
  }
}
