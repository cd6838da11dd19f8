/*
 * Hosts the installed and online theme tabs as two pages of a ViewPager, with a ThemeTab strip
 * kept in step both ways. Tapping a tab moves the pager, and a page selection moves the tab mark.
 * The activity's start, stop and destroy are forwarded to both tabs together, whichever page is
 * visible. A background catalogue download starts in onCreate and, only if it succeeds, refreshes
 * the online tab on the main thread.
 */
package com.zenlelix.launcher.theme.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.theme.store.config.ThemeConfigService;
import com.zenlelix.slidingmenu.ViewListPagerAdapter;

import java.util.ArrayList;

/** The themes tab: installed themes at index 0 and online themes at index 1, in one ViewPager. */
public class ThemeTabActivity extends Activity implements ViewPager.OnPageChangeListener {
    private TabView installedView;
    private TabView onlineView;
    private ThemeTab tabIndicator;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_wallpaper_activity);

        installedView = new ThemeInstalledView(this);
        installedView.onTabCreate(savedInstanceState);
        // The installed tab is told the theme package from settings so it can mark the theme in
        // use.
        installedView.setCurrentPackage(SettingPrefs.getThemePackageName(this));
        onlineView = new ThemeOnlineView(this);
        onlineView.onTabCreate(savedInstanceState);

        tabIndicator = (ThemeTab) findViewById(R.id.indicator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        // The page order must match the tab indices 0 and 1 used by the click handlers, or a tab
        // would open the wrong page.
        ArrayList<View> pageViews = new ArrayList<View>();
        pageViews.add(installedView);
        tabIndicator.addTab(0, getString(R.string.play_theme_tab_installed), v -> viewPager.setCurrentItem(0));
        pageViews.add(onlineView);
        tabIndicator.addTab(1, getString(R.string.play_theme_tab_online), v -> viewPager.setCurrentItem(1));
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        // The listener is attached after this, so the first mark is set by hand to match the
        // pager's starting page 0.
        tabIndicator.setSelectedTab(0);
        viewPager.setOnPageChangeListener(this);

        // If the download fails, refresh is never called and the online tab keeps what it had.
        ThemeConfigService.update(this, onlineView::refresh);
    }

    @Override
    public void onPageSelected(int position) {
        tabIndicator.setSelectedTab(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        installedView.onTabShown();
        onlineView.onTabShown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        installedView.onTabHidden();
        onlineView.onTabHidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        installedView.onTabDestroyed();
        onlineView.onTabDestroyed();
    }
}
