/*
 * Hosts the wallpaper store as two swipeable pages, an online tab at index 0 and a local tab at
 * index 1, held in a view pager and mirrored by a tab strip. Tab clicks and page swipes both go
 * through selectTab, which keeps selectedIndex, the pager's current item and the highlighted tab
 * in step. Start, stop and destroy are forwarded to both tab views, as are activity results, and
 * destroying the activity ends its whole process.
 */
package com.zenlelix.launcher.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.config.WpaperConfigService;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;
import com.zenlelix.slidingmenu.ViewListPagerAdapter;

import java.util.ArrayList;

public class WallpaperTabActivity extends Activity implements ViewPager.OnPageChangeListener {
    private TabView onlineView;
    private TabView localView;
    private ThemeTab tabIndicator;
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;
    private int selectedIndex;
    /**
     * When true, the next onStart refreshes both tabs once and then resets it to false.
     */
    private boolean needsRefresh;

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
        WallpaperUtil.init();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_wallpaper_activity);

        // Both tab views are built and given the saved state before the pager or tab strip is
        // looked up.
        onlineView = new WallpaperOnLineView(this);
        onlineView.onTabCreate(savedInstanceState);

        localView = new WallpaperLocalView(this);
        localView.onTabCreate(savedInstanceState);

        tabIndicator = (ThemeTab) findViewById(R.id.indicator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);

        // The page order must match the indices given to addTab, because selectTab uses one index
        // for both the pager and the tab strip.
        pageViews.add(onlineView);
        tabIndicator.addTab(0, this.getString(R.string.play_wallpaper_tab_online), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        pageViews.add(localView);
        tabIndicator.addTab(1, this.getString(R.string.play_wallpaper_tab_local), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // Start on the online page; this first sync is done directly because selectTab ignores the
        // index that is already selected.
        selectedIndex = 0;
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        viewPager.setCurrentItem(selectedIndex);
        tabIndicator.setSelectedTab(selectedIndex);
        viewPager.setOnPageChangeListener(this);

        // Called only for its side effect; the returned instance is not kept.
        WpaperConfigService.getInstance(this);
    }

    @Override
    public void onPageSelected(int position) {
        this.selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Does nothing when the index is already selected or before onCreate has set the pager.
     * Example: swiping to page 1 calls onPageSelected(1), which stores 1 and highlights tab 1, and
     * setCurrentItem(1) then targets the page already shown.
     */
    protected final void selectTab(int index) {
        if (selectedIndex != index && viewPager != null) {
            selectedIndex = index;
            viewPager.setCurrentItem(selectedIndex);
            tabIndicator.setSelectedTab(selectedIndex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (localView != null)
            localView.onTabShown();
        if (onlineView != null)
            onlineView.onTabShown();
        // Both tabs are told they are shown first, then refreshed if a refresh is pending.
        if (needsRefresh) {
            onlineView.refresh();
            localView.refresh();
            needsRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (localView != null)
            localView.onTabHidden();
        if (onlineView != null)
            onlineView.onTabHidden();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localView != null)
            localView.onTabDestroyed();
        if (onlineView != null)
            onlineView.onTabDestroyed();
        // the store runs in its own process, end it with the activity
        Process.killProcess(Process.myPid());
    }

    /**
     * Every result goes to both tabs, online first, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onlineView.onTabActivityResult(requestCode, resultCode, data);
        localView.onTabActivityResult(requestCode, resultCode, data);
    }

}
