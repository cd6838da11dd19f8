package com.zenlelix.launcher.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TrialEndActivity;
import com.zenlelix.launcher.update.InfoCenterConfigService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * App-level helpers: versions, the premium key, and the intents of the stock apps.
 */
public final class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Installed over an older version: the version stored at the first start is lower. */
    public static boolean isUpgradeUser(Context context) {
        int primary = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_primary_version", 0);
        return primary > 0 && primary < getVersionCode(context);
    }

    /**
     * The licence check of the premium features: the key app is installed and holds the key
     * permission.
     */
    public static boolean hasPremiumKey(Context context, String keyPackage, String keyPermission) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(keyPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return pm.checkPermission(keyPermission, keyPackage) == PackageManager.PERMISSION_GRANTED;
    }

    /** The "get premium" prompt: the purchase screen of the premium features. */
    public static void showPremiumPrompt(Context context) {
        context.startActivity(new Intent(context, TrialEndActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Play's page of a package, or a market or Play URL as it is. */
    public static void openPlayStore(Context context, String packageOrUrl) {
        open(context, packageOrUrl.contains(":") ? packageOrUrl : "market://details?id=" + packageOrUrl);
    }

    public static Intent getDialerIntent(PackageManager pm) {
        return explicit(pm, new Intent(Intent.ACTION_DIAL));
    }

    public static Intent getMessagingIntent(PackageManager pm) {
        return explicit(pm, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    public static Intent getCameraIntent(PackageManager pm) {
        return explicit(pm, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static Intent getEmailIntent(PackageManager pm) {
        return explicit(pm, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The intent aimed at the activity it resolves to, where one single activity takes it. */
    private static Intent explicit(PackageManager pm, Intent intent) {
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return intent;
    }

    /**
     * Turns mobile data on or off, where the platform lets this app do it, and tells the toolbar
     * the new state through con.lo.launcher.ACTION_MOBILE_STATE.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
        } catch (SecurityException e) {
            return;
        }
        context.sendBroadcast(new Intent("con.lo.launcher.ACTION_MOBILE_STATE").putExtra("mobile_state", enabled));
    }

    /**
     * Opens what a pick names: a URL, a flattened component, or a package (its launcher activity
     * when installed, else its market page).
     */
    public static void open(Context context, String target) {
        Intent intent;
        ComponentName component = ComponentName.unflattenFromString(target);
        if (target.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else if (component != null) {
            intent = Intent.makeMainActivity(component);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(target);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Apps the user installed, and system apps that were updated, can be uninstalled. */
    public static boolean canUninstall(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /** The components of a list such as "p/.A;q/.B;". */
    public static ArrayList<ComponentName> parseComponentNames(String list) {
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        for (String entry : list.split(";")) {
            ComponentName component = ComponentName.unflattenFromString(entry);
            if (component != null) {
                components.add(component);
            }
        }
        return components;
    }

    /** Offers the app's market page to share. */
    public static void shareApp(Context context, String title, String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Sets the drawable resId of res as the wallpaper. */
    public static void setWallpaper(Context context, Resources res, int resId) {
        try {
            WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeResource(res, resId));
        } catch (IOException e) {
            // the wallpaper stays
        }
    }

    /**
     * The launcher's pending task: an information-center message ({"title", "content", "link"})
     * that the update check has fetched and that the user has not seen yet.
     */
    public static boolean isPendingTaskDue(Context context) {
        return InfoCenterConfigService.hasNewInformation(context);
    }

    /** Shows the message once as the launcher's notice; one with a link opens it from the notice. */
    public static void runPendingTask(Launcher launcher) {
        try {
            JSONObject message = new JSONObject(InfoCenterConfigService.readCachedConfig());
            InfoCenterConfigService.clearNewInformationFlag(launcher);
            String link = message.optString("link");
            launcher.showNotice(message.optString("title"), message.optString("content"), link.isEmpty() ? 0 : 1, link);
        } catch (Exception e) {
            // Not stored yet: the next return to the desktop tries again.
        }
    }

    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
