/*
 * Lays out app icons for one page in a fixed grid of cells. The constructor picks the grid shape
 * and the gaps from the screen diagonal, the orientation and a large-tablet flag. showPage
 * rebuilds the children from the apps list of the owning SimpleHideAppsView and gives each icon a
 * LayoutParams holding its column and row. onMeasure turns column and row into pixel offsets
 * stored on those LayoutParams, and onLayout places children from them, so positions exist only
 * after a measure pass. Clicks and touches on every icon go to the owning view.
 */
package com.zenlelix.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelix.launcher.apps.FontScanner;

import java.util.ArrayList;

/**
 * clearCells and getCellCount are this layout's side of CellContainer; the grid geometry itself
 * lives in the private fields and LayoutParams below.
 */
final class SimpleHideCellLayout extends ViewGroup implements CellContainer {
    private int mCellWidth;
    private int mCellHeight;
    /**
     * Pixel gaps between neighbouring cells, set once in the constructor and fed to
     * computePosition and the AT_MOST size math.
     */
    private int mHorizontalGap;
    private int mVerticalGap;

    /**
     * column and row are the only inputs the caller sets; width, height, x and y are overwritten
     * by computePosition on every measure, so the MATCH_PARENT given to super is not what this
     * layout uses.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int column;
        public int row;
        int x;
        int y;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int column, int row) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.column = column;
            this.row = row;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * The cell width minus the horizontal margins becomes the child width, and x steps one
         * cell plus one gap per column from the padding offset. For example, cellWidth 150, gap
         * 17, column 2, paddingLeft 10 and no margin give x = 167 * 2 + 10 = 344.
         */
        public final void computePosition(int cellWidth, int cellHeight, int horizontalGap, int verticalGap, int actualWidth, int actualHeight) {
            int column = this.column;
            int row = this.row;
            this.width = (cellWidth - this.leftMargin) - this.rightMargin;
            this.height = (cellHeight - this.topMargin) - this.bottomMargin;
            this.x = (((horizontalGap + cellWidth) * column) + actualWidth) + this.leftMargin;
            this.y = (((verticalGap + cellHeight) * row) + actualHeight) + this.topMargin;
        }

        public String toString() {
            return "(" + this.column + ", " + this.row + ")";
        }
    }

    private SimpleHideAppsView mView;
    /**
     * One page holds mColumns * mRows icons; showPage and onMeasure both depend on this shape.
     */
    private int mColumns;
    private int mRows;

    public SimpleHideCellLayout(Context context, SimpleHideAppsView appsView) {
        super(context);
        this.mView = appsView;
        Resources resources = context.getResources();
        // The tablet flag selects both the larger cell dimensions and, at the end of the
        // constructor, fixed resource gaps instead of screen-derived ones.
        boolean isTablet = resources.getBoolean(R.bool.is_large_tablet);
        if (!isTablet) {
            this.mCellWidth = resources.getDimensionPixelSize(R.dimen.apps_select_cell_width);
            this.mCellHeight =  resources.getDimensionPixelSize(R.dimen.apps_select_cell_height);
        } else {
            this.mCellWidth = resources.getDimensionPixelSize(R.dimen.apps_select_cell_width_large);
            this.mCellHeight = resources.getDimensionPixelSize(R.dimen.apps_select_cell_height_large);
        }
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int dpi = outMetrics.densityDpi;
        int width = display.getWidth();
        int height = display.getHeight();
        // Screen diagonal in inches
        float screenSize = (float) Math.sqrt((width * width) + (height * height)) / dpi;
        boolean isSmallDevice = false;
        // For example, 480 x 800 px at 240 dpi gives about 3.89 in, below 4.1, so the small grid
        // applies: 3 x 3 in portrait, 4 x 2 in landscape.
        if (screenSize < 4.1f) {
            isSmallDevice = true;
            if (isLandScape) {
                this.mColumns = 4;
                this.mRows = 2;
            } else {
                this.mColumns = 3;
                this.mRows = 3;
            }
        } else {
            // Larger screens always get 4 columns, with 3 rows in landscape and 4 in portrait.
            this.mColumns = 4;
            if (isLandScape) {
                this.mRows = 3;
            } else {
                this.mRows = 4;
            }
        }
        int paddingTopHeight;
        if (!isTablet) {
            Point realSize = new Point();
            Display defaultDisplay =  ((Activity) context).getWindowManager().getDefaultDisplay();
            // getRealSize is not present on older platforms, where the call raises an Error such
            // as NoSuchMethodError; getSize is the fallback.
            try {
                defaultDisplay.getRealSize(realSize);
            } catch (Error e) {
                defaultDisplay.getSize(realSize);
            }
            DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(defaultDisplayMetrics);
            // The shorter real side is used, so in both orientations the gaps come from the same
            // width and differ only by paddingTopHeight.
            int screenWidth = Math.min(realSize.x, realSize.y);
            paddingTopHeight = 0;
            // Only non-small landscape screens reserve twice the title height from the vertical
            // gap budget.
            if (isLandScape && !isSmallDevice) {
                paddingTopHeight = resources.getDimensionPixelSize(R.dimen.hide_app_title_height) * 2;
            }
            // The space left after the cells is split into columns + 3 parts. For example,
            // screenWidth 720 with 4 cells of 150 gives (720 - 600) / 7 = 17 after integer
            // division.
            this.mHorizontalGap = (screenWidth - (this.mColumns * this.mCellWidth)) / (this.mColumns + 3);
            // Uses the same column-based formula as the horizontal gap, first subtracting
            // paddingTopHeight.
            this.mVerticalGap = ((screenWidth - paddingTopHeight) - (this.mColumns * this.mCellWidth)) / (this.mColumns + 3);
            // Returning here keeps the tablet gap assignments below from overwriting the computed
            // gaps.
            return;
        }
        // Tablets take both gaps from one dimension and double the horizontal one.
        this.mVerticalGap = resources.getDimensionPixelSize(R.dimen.hide_apps_select_icon_gap);
        this.mHorizontalGap = resources.getDimensionPixelSize(R.dimen.hide_apps_select_icon_gap);
        this.mHorizontalGap *= 2;
    }

    @Override
    public final void clearCells() {
        // Removes every icon without requesting a new layout pass.
        removeAllViewsInLayout();
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMax = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMax = MeasureSpec.getSize(heightMeasureSpec);
        // The grid size depends on a known width and height, so an unbounded spec is rejected.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SimpleCellLayout cannot have UNSPECIFIED dimensions");
        } else {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int widthSize = widthMax;
            int heightSize = heightMax;
            // AT_MOST reports the exact grid size instead of the offered maximum. For example, 4
            // columns of 150 with gap 17 and no padding measure 600 + 3 * 17 = 651.
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = ((paddingLeft + paddingRight + (this.mColumns * this.mCellWidth)) + ((this.mColumns - 1) * this.mHorizontalGap));
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = ((paddingTop + paddingBottom + (this.mRows * this.mCellHeight)) + ((this.mRows - 1) * this.mVerticalGap));
            }
            // Positions are computed here and stored on each LayoutParams; onLayout reads them
            // without recomputing, so it depends on this loop having run.
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.computePosition(this.mCellWidth, this.mCellHeight, this.mHorizontalGap, this.mVerticalGap, paddingLeft, paddingTop);
                // Each child is forced to exactly its cell size minus its margins.
                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // contentWidth matches the AT_MOST width, and offsetX centres the grid horizontally. For
        // example, a measured width of 720 and content of 651 give offsetX = 69 / 2 = 34. Rows are
        // not centred vertically.
        int contentWidth = ((getPaddingLeft() + getPaddingRight() + (this.mColumns * (this.mCellWidth + this.mHorizontalGap))) - this.mHorizontalGap);
        int offsetX = (getMeasuredWidth() - contentWidth) / 2;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are not placed; the others keep their own slots because positions come
            // from column and row, not child order.
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = lp.x + offsetX;
                int top = lp.y;
                child.layout(left, top, lp.width + left, top + lp.height);
            }
        }
    }

    /**
     * After focus moves inside this layout, asks ancestors to scroll so the focused child's
     * drawing rectangle is visible.
     */
    public final void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect frame = new Rect();
            child.getDrawingRect(frame);
            requestRectangleOnScreen(frame);
        }
    }

    @Override
    public final int getCellCount() {
        return 0;
    }

    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * addView checks params here and otherwise converts them through generateLayoutParams(p); this
     * matters because onMeasure and onLayout cast every child's params to LayoutParams. Converted
     * params start at column 0, row 0.
     */
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    protected final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * page is zero based. For example, a 4 x 4 grid holds 16 icons, so page 2 starts at index 32;
     * with 40 apps, 32 + 16 is not below 40, so apps_count is 8 and icons 32 to 39 are added.
     */
    public final void showPage(int page) {
        removeAllViewsInLayout();
        int verts = mColumns * mRows;
        int firstVert = page * verts;
        SimpleHideAppsView appsView = mView;
        // The owning view's activityContext must be a HideAppsShowActivity, because the apps list
        // is filled through its loadApps.
        if (appsView.apps == null) {
            String tmp = "apps: " + appsView.apps;
            ((HideAppsShowActivity) (appsView.activityContext)).loadApps();
        }
        // When firstVert is past the end of the list, apps_count is zero or negative and the loop
        // adds nothing.
        int apps_count = firstVert + verts < appsView.apps.size() ? verts : appsView.apps.size() - firstVert;
        for (int currIconIndex = firstVert; currIconIndex < firstVert + apps_count && currIconIndex < appsView.apps.size(); ++currIconIndex) {
            AllAppsEntry app = appsView.apps.get(currIconIndex);
            AppIconView appIconView = new AppIconView(getContext());
            Bitmap bitmap = app.iconBitmap;
            AppIconDrawable appIconDrawable = new AppIconDrawable(bitmap);
            appIconView.setCompoundDrawablesWithIntrinsicBounds(null, appIconDrawable, null, null);
            // Captions, their white colour and the scanned typeface are applied only off large
            // tablets; on large tablets icons show no title.
            if (!getResources().getBoolean(R.bool.is_large_tablet)) {
                CharSequence caption = app.title;
                appIconView.setText(caption);
                if (caption != null) {
                    appIconView.setTextColor(getResources().getColor(android.R.color.white));
                    Typeface typeface = FontScanner.getTypeface(getContext());
                    if (typeface != null) {
                        appIconView.setTypeface(typeface, FontScanner.getTypefaceStyle(getContext()));
                    }
                }
            }
            appIconView.setOnClickListener(appsView);
            appIconView.setOnTouchListener(appsView);
            // The tag carries the entry on the icon that the owning view receives clicks and
            // touches for.
            appIconView.setTag(app);
            // The index within the page maps row by row. For example, i = 5 with 4 columns gives
            // column 1, row 1.
            int i = currIconIndex - firstVert;
            int col  =  i % this.mColumns;
            int row = i / this.mColumns;
            LayoutParams lp = new LayoutParams(col, row);
             if (lp.column >= 0 &&
                    lp.column <= this.mColumns - 1 &&
                    lp.row >= 0 &&
                    lp.row <= this.mRows - 1) {
                addView(appIconView, lp);
            }
        }
        this.invalidate();
    }
}
