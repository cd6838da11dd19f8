/*
 * Hosts the store's three tabs (themes, wallpapers and recommended apps), each backed by its own
 * activity inside a TabHost, and drives tab switching from a RadioGroup instead of the TabHost's
 * own widget. Checking a radio button sets both the action bar title and the visible tab, so the
 * two stay in step. The tab icons are scaled down from their drawables' natural size to the
 * regular icon size. Other code opens the screen through start, which passes the radio button id
 * of the tab to show first.
 */
package com.zenlelix.launcher.theme.store;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.apppick.AdAppRecommendActivity;
import com.zenlelix.launcher.theme.store.config.ImageConfig;

/**
 * Single activity that owns the TabHost, the RadioGroup that replaces its tab strip, and the
 * action bar whose title follows the chosen tab.
 */
public class KKStoreTabHostActivity extends TabActivity {
    private TabHost tabHost;
    private RadioGroup radioGroup;
    private ActionBar actionBar;

    /**
     * Both lifecycle hooks report to SessionTracker after the framework call, so each resume is
     * paired with a pause.
     */
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any tab activity starts, so image settings are
        // ready when the tab contents load.
        ImageConfig.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_main_activity);

        actionBar = getActionBar();

        tabHost = getTabHost();
        // The built-in strip is turned off because the RadioGroup is the visible tab bar.
        tabHost.getTabWidget().setStripEnabled(false);

        // Each tab tag ("THEME", "WALLPAPER", "APPS") must match the tag used in the radio
        // listener below, or setCurrentTabByTag finds no tab.
        tabHost.addTab(tabHost.newTabSpec("THEME").setIndicator("THEME").setContent(new Intent(this, ThemeTabActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("WALLPAPER").setIndicator("WALLPAPER").setContent(new Intent(this, WallpaperTabActivity.class)));
        Intent intent = new Intent(this, AdAppRecommendActivity.class);
        tabHost.addTab(tabHost.newTabSpec("APPS").setIndicator("APPS").setContent(intent));

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio button ids map one-to-one to tab tags; any other id falls to the default
                // branch and changes nothing.
                switch (checkedId) {
                case R.id.theme_tab:
                    actionBar.setTitle(R.string.play_theme_tab_title);
                    tabHost.setCurrentTabByTag("THEME");
                    break;
                case R.id.wallpaper_tab:
                    actionBar.setTitle(R.string.play_wallpaper_tab_title);
                    tabHost.setCurrentTabByTag("WALLPAPER");
                    break;
                case R.id.apps_tab:
                    actionBar.setTitle(R.string.play_apps_tab_title_promoted);
                    tabHost.setCurrentTabByTag("APPS");
                    break;
                default:
                    break;
                }
            }
        });

        Resources res = getResources();
        float tabIconSize = res.getDimension(R.dimen.app_icon_size);
        float appIconSize = res.getDimension(R.dimen.app_icon_size_large);
        // Ratio of the normal to the large icon dimension, e.g. 48 / 64 = 0.75, so a selector
        // whose minimum width is 128 px gets bounds 96 px wide.
        float scale = tabIconSize / appIconSize;

        Drawable drawable = null;
        drawable = res.getDrawable(R.drawable.play_theme_tab_selector);
        // setCompoundDrawables uses these bounds as they are, so they must be set before the
        // drawable is attached; without them the icon would not be scaled.
        drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * scale),
                (int) (drawable.getMinimumHeight() * scale));
        RadioButton tabView = (RadioButton) findViewById(R.id.theme_tab);
        tabView.setCompoundDrawables(null, drawable, null, null);

        drawable = res.getDrawable(R.drawable.play_wallpaper_tab_selector);
        drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * scale),
                (int) (drawable.getMinimumHeight() * scale));
        tabView = (RadioButton) findViewById(R.id.wallpaper_tab);
        tabView.setCompoundDrawables(null, drawable, null, null);

        drawable = res.getDrawable(R.drawable.play_apps_tab_selector);
        drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * scale),
                (int) (drawable.getMinimumHeight() * scale));
        tabView = (RadioButton) findViewById(R.id.apps_tab);
        tabView.setCompoundDrawables(null, drawable, null, null);

        // Falls back to the theme tab when the caller passed no id; checking the button lets the
        // listener set the title and the tab.
        int tabId = getIntent().getIntExtra(EXTRA_TAB_ID, R.id.theme_tab);
        radioGroup.check(tabId);
    }

    /**
     * Key under which start stores the id of the radio button to select.
     */
    private static final String EXTRA_TAB_ID = "EXTRA_TAB_ID";

    /**
     * Only entry point for other code: tabId should be one of the three radio button ids,
     * otherwise no listener branch matches.
     */
    public static void start(Context context, int tabId) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        context.startActivity(intent);
    }
}
