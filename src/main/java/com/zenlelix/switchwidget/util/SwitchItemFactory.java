/*
 * Turns a switch name from the saved order into a new switch tied to the given activity. Each
 * known name gives its own switch class. "boost" and "allapps" build fixed intents for a launcher
 * service and a launcher action, and every other name, "settings" included, gives a shortcut to
 * the system settings screen. Each call makes a new object, so two calls with the same name give
 * two separate switches.
 */
package com.zenlelix.switchwidget.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.zenlelix.launcher.R;
import com.zenlelix.switchwidget.SwitchItem;
import com.zenlelix.switchwidget.items.ActionSwitch;
import com.zenlelix.switchwidget.items.BluetoothSwitch;
import com.zenlelix.switchwidget.items.BrightnessSwitch;
import com.zenlelix.switchwidget.items.DataSwitch;
import com.zenlelix.switchwidget.items.RingerSwitch;
import com.zenlelix.switchwidget.items.RotationSwitch;
import com.zenlelix.switchwidget.items.ShortcutSwitch;
import com.zenlelix.switchwidget.items.ToolSwitch;
import com.zenlelix.switchwidget.items.TorchSwitch;
import com.zenlelix.switchwidget.items.WifiSwitch;
import com.zenlelix.tools.NotificationService;

/** Makes the switch of a name that SwitchOrder keeps; an unknown name gives the settings switch. */
public final class SwitchItemFactory {

    public static SwitchItem create(Activity activity, String name) {
        // A null name throws a NullPointerException here, because a switch on a String calls
        // methods on it.
        switch (name) {
            case "wifi":
                return new WifiSwitch(activity);
            case "data":
                return new DataSwitch(activity);
            case "bluetooth":
                return new BluetoothSwitch(activity);
            case "torch":
                return new TorchSwitch(activity);
            case "ringer":
                return new RingerSwitch(activity);
            case "rotation":
                return new RotationSwitch(activity);
            case "brightness":
                return new BrightnessSwitch(activity);
            case "boost":
                // A tap starts the notification service with this action and an operation extra of
                // 0; the launcher icon serves as the switch icon.
                return new ToolSwitch(activity, R.string.lo_switch_boost, R.mipmap.ic_launcher_home,
                        new Intent(activity, NotificationService.class).setAction("com.afast.ACTION_NOTIFICATION")
                                .putExtra("extra_tools_notify_operation", 0));
            case "allapps":
                // The intent carries the launcher's all-apps action and an extra of 0.
                return new ActionSwitch(activity, R.string.lo_switch_all_apps, R.drawable.tool_app,
                        new Intent("com.zenlelix.launcher.ACTION_ALL_APPS").putExtra("EXTRA_IS_START_ALL_APPS", 0));
            default:
                // Any unknown or misspelt name lands here. The new-task flag starts the settings
                // screen in a task of its own.
                return new ShortcutSwitch(activity, R.string.switcher_settings, R.drawable.switch_settings,
                        new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
