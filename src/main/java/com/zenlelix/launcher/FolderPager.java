package com.zenlelix.launcher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * The pager of the open folder: one FolderCellLayout page per folder, titled in the tab strip.
 */
public class FolderPager extends ViewPager {
    final ArrayList<FolderCellLayout> pages = new ArrayList<FolderCellLayout>();
    private boolean canDrag = true;

    public FolderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagesAdapter());
    }

    /** Off while a folder is renamed, so that a swipe cannot change the folder. */
    void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canDrag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canDrag && super.onTouchEvent(ev);
    }

    /** Shows the pages and their titles again. */
    void refreshPages() {
        getAdapter().notifyDataSetChanged();
        ((PagerSlidingTabStrip) getRootView().findViewById(R.id.tabs)).notifyDataSetChanged();
    }

    /** Stores the order of the current page's apps. */
    void saveOrder() {
        LauncherModel.saveFolderOrder(getContext(), pages.get(getCurrentItem()).folderInfo);
    }

    private final class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).folderInfo.title;
        }
    }
}
