/*
 * Links a row of tab views to a ViewPager whose pages are views already inside the pager, found by
 * id. addTab inflates a tab, records its page index, page id and list position, then notifies the
 * adapter. Clicking a tab moves the pager to that index, and each page change marks only the
 * matching child of the tab container as selected. applySelections later scrolls each page's
 * ListView to its recorded position.
 */
package com.zenlelix.tools;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.launcher.AllAppsEntry;
import com.zenlelix.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TabPagerHelper {
  private Context context;
  private ViewGroup tabContainer;
  private ViewPager viewPager;
  /**
   * Maps each tab view to its page index, which is the tab count at the moment it was added.
   */
  private Map<View, Integer> tabIndexes = new HashMap<View, Integer>();
  private PagerAdapter pagerAdapter = new PagerAdapter() {
    public final int getCount() {
      return TabPagerHelper.this.tabViewIds.size();
    }

    public final boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    // Nothing is created or added here: the existing page is found by id and returned as its own
    // key, which isViewFromObject compares by identity. destroyItem leaves the page in place.
    public final Object instantiateItem(ViewGroup container, int i) {
      return TabPagerHelper.this.viewPager.findViewById(TabPagerHelper.this.tabViewIds.get(i).intValue());
    }

    public final void destroyItem(ViewGroup container, int i, Object object) {
    }
  };
  private View.OnClickListener tabClickListener = new View.OnClickListener() {
    public final void onClick(View view) {
      TabPagerHelper.this.viewPager.setCurrentItem(TabPagerHelper.this.tabIndexes.get(view).intValue());
    }
  };
  private List<Integer> tabViewIds = new ArrayList<Integer>();
  /**
   * Scroll positions for applySelections, kept parallel to tabViewIds by index.
   */
  private ArrayList<Integer> tabPositions = new ArrayList<Integer>();

  public TabPagerHelper(Context context, ViewGroup tabContainer, ViewPager viewPager) {
    this.context = context;
    this.tabContainer = tabContainer;
    this.viewPager = viewPager;
    viewPager.setAdapter(this.pagerAdapter);
    viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      public final void onPageSelected(int position) {
        // Uses the child index in tabContainer, so it matches the page index only while the
        // container holds just these tabs, in the order they were added.
        for (int i = 0; i < TabPagerHelper.this.tabContainer.getChildCount(); i++) {
          TabPagerHelper.this.tabContainer.getChildAt(i).setSelected(i == position);
        }
      }
    });
  }

  public final void addTab(AllAppsEntry appInfo, int viewId, int selection) {
    View tab = LayoutInflater.from(this.context).inflate(R.layout.tab_notification_toolbar_more, this.tabContainer, false);
    if (appInfo != null) {
      ((TextView) tab.findViewById(R.id.tab_text)).setText(appInfo.title);
      ((ImageView) tab.findViewById(R.id.tab_icon)).setImageBitmap(appInfo.iconBitmap);
    }
    tab.setOnClickListener(this.tabClickListener);
    int size = this.tabViewIds.size();
    // The new tab's index is size, so the first tab starts selected when the pager is at item 0.
    tab.setSelected(this.viewPager.getCurrentItem() == size);
    this.tabIndexes.put(tab, Integer.valueOf(size));
    this.tabContainer.addView(tab);
    this.tabViewIds.add(Integer.valueOf(viewId));
    this.tabPositions.add(Integer.valueOf(selection));
    this.pagerAdapter.notifyDataSetChanged();
  }

  public final void applySelections() {
    if (this.viewPager != null && this.tabViewIds != null && this.tabViewIds.size() > 0) {
      // Each page found by id must be a ListView, or the cast fails.
      for (int i = 0; i < this.tabViewIds.size(); i++) {
        ((ListView) this.viewPager.findViewById(this.tabViewIds.get(i).intValue())).setSelection(this.tabPositions.get(i).intValue());
      }
    }
  }
}
