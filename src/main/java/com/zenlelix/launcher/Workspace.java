package com.zenlelix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop: one cell layout per page, in the order of the saved screen ids.
 */
public class Workspace extends SmoothPagedView {
    static Launcher launcher;
    /** The cell an item dropped from outside goes to. */
    int[] targetCell = new int[2];
    private final ArrayList<Long> screenOrder = new ArrayList<Long>();

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindScreens(List<Long> screenIds, int countX, int countY) {
        removeAllViews();
        screenOrder.clear();
        for (long id : screenIds) {
            addScreen(id, countX, countY);
        }
    }

    CellLayout addScreen(long screenId, int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        screenOrder.add(screenId);
        addView(page);
        return page;
    }

    CellLayout getScreenWithId(long screenId) {
        int index = screenOrder.indexOf(screenId);
        return index < 0 ? null : (CellLayout) getChildAt(index);
    }

    long getScreenIdForPage(int page) {
        return screenOrder.get(page);
    }

    CellLayout getCurrentCellLayout() {
        return (CellLayout) getChildAt(currentPage);
    }

    /** Places a view on the page of the given screen id, at its cells. */
    void addInScreen(View child, long screenId, int x, int y, int spanX, int spanY) {
        CellLayout page = getScreenWithId(screenId);
        if (page != null) {
            page.addViewToCell(child, x, y, spanX, spanY);
        }
    }

    @Override
    protected void onPageSwitched() {
        if (launcher != null) {
            launcher.updatePageIndicator();
        }
    }
}
