package com.zenlelix.switchwidget.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of the switches of one switch widget, saved by SettingSwitchActivity in the
 * "switch_order" preferences under the widget id as "a,b,c,". The widget shows the first four.
 */
public final class SwitchOrder {
    static final String DEFAULT_ORDER = "wifi,data,bluetooth,torch,ringer,rotation,brightness,boost,settings,allapps,";

    public static List<String> load(Context context, int widgetId) {
        String saved = context.getSharedPreferences("switch_order", Context.MODE_MULTI_PROCESS)
                .getString(String.valueOf(widgetId), DEFAULT_ORDER);
        List<String> names = new ArrayList<String>();
        for (String name : saved.split(",")) {
            if (name.length() > 0) {
                names.add(name);
            }
        }
        return names;
    }
}
