package com.zenlelix.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;

/**
 * The hidden apps, in pages; a tap starts one.
 */
public class HideAppsShowActivity extends Activity {
    private SimpleHideAppsView appsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_apps_show);
        appsView = (SimpleHideAppsView) findViewById(R.id.hide_apps_view);
        loadApps();
    }

    /** Takes the apps that the hidden-apps setting holds. */
    void loadApps() {
        appsView.filterByComponents(AppUtils.parseComponentNames(SettingPrefs.getHideApps(this)));
        appsView.computePages();
    }
}
