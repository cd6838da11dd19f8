/*
 * Places children on a countX by countY grid. onMeasure splits the padded size into equal cells
 * and sizes each child to its span, and onLayout puts it at its cell's top-left. A cell's position
 * lives only in each child's CellLayout.LayoutParams, so occupancy is found by scanning the
 * children. Params of any other type are replaced by a one-cell param at (0, 0).
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells; each child covers the cells its layout params name. A desktop page and
 * the dock are cell layouts.
 */
public class CellLayout extends ViewGroup {
    /** Whether items may be dragged onto the desktop's cells. */
    static boolean dragEnabled = true;
    private int countX = 4;
    private int countY = 5;
    private int cellWidth;
    private int cellHeight;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes below 1 become 1, so the divisions in pointToCell and onMeasure never divide by zero;
     * the new grid applies at the next layout pass.
     */
    void setGridSize(int x, int y) {
        countX = Math.max(1, x);
        countY = Math.max(1, y);
        requestLayout();
    }

    int getCountX() {
        return countX;
    }

    int getCountY() {
        return countY;
    }

    void addViewToCell(View child, int x, int y, int spanX, int spanY) {
        addView(child, new LayoutParams(x, y, spanX, spanY));
    }

    /** Lays out and draws the children again, after one of them changed. */
    void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /** The cell under (x, y) of this layout, within the grid. */
    int[] pointToCell(int x, int y) {
        // Cell size is at least 1, so a view not yet laid out cannot divide by zero. With width
        // 400, no padding and countX 4, w is 100: x 250 gives column 2, and x 450 is clamped to
        // column 3.
        int w = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / countX);
        int h = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / countY);
        return new int[] {Math.max(0, Math.min((x - getPaddingLeft()) / w, countX - 1)),
                Math.max(0, Math.min((y - getPaddingTop()) / h, countY - 1))};
    }

    /**
     * Keeps cell when the span fits there, else puts the first free area of spanX by spanY cells,
     * row by row, into it; false when there is none.
     */
    boolean findVacantCell(int[] cell, int spanX, int spanY) {
        // cell is both input and output. It is overwritten only when a free area is found, so on
        // false it still holds the caller's position.
        if (isVacant(cell[0], cell[1], spanX, spanY)) {
            return true;
        }
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    cell[0] = x;
                    cell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
        // An area that runs past the grid edge is never vacant. For example, spanX 2 at cellX 3 on
        // a 4-column grid fails because 3 + 2 > 4.
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (getChildAt(x, y) != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The child that covers cell (x, y), or null. */
    View getChildAt(int x, int y) {
        // A linear scan per cell, so isVacant costs spanX times spanY times the child count. When
        // children overlap, the one earliest in child order is returned.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division can leave up to countX - 1 pixels unused at the right. The measured
        // size comes from the specs whatever their mode.
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * cellWidth;
            int top = getPaddingTop() + lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params are replaced, not converted, so a child added with them lands at (0, 0)
        // with a 1 by 1 span.
        return new LayoutParams(0, 0, 1, 1);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            // Spans below 1 become 1, so every child covers at least one cell; cellX and cellY are
            // not clamped.
            this.cellHSpan = Math.max(1, cellHSpan);
            this.cellVSpan = Math.max(1, cellVSpan);
        }
    }
}
