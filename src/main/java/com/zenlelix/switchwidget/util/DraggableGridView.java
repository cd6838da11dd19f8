/*
 * Lays out the adapter's tile views in four equal columns and lets the user rearrange them while
 * edit mode is on. setAdapter adds one child per adapter item. onMeasure sizes each child to a
 * column's width and the grid to its rows, and onLayout places child i at column i % 4, row i / 4.
 * In edit mode the grid takes every touch: a drag translates the touched tile, and a release over
 * another tile swaps the two both in the adapter and among the children, so child order stays
 * equal to adapter order.
 */
package com.zenlelix.switchwidget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of the adapter's tiles, four to a row. In edit mode the tiles take no taps: a drag
 * carries a tile, and dropping it onto another swaps the two (through the adapter).
 */
public class DraggableGridView extends ViewGroup {
    private static final int COLUMNS = 4;
    private DraggableGridAdapter adapter;
    private boolean editMode;
    private int columnSpacing;
    private int rowSpacing;
    /**
     * Index of the tile being dragged, or -1 when no drag is under way.
     */
    private int dragged = -1;
    /**
     * The touch point of the down event; during a move the tile's translation is measured from
     * here.
     */
    private float downX;
    private float downY;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setColumnSpacing(int spacing) {
        columnSpacing = spacing;
        requestLayout();
    }

    public void setRowSpacing(int spacing) {
        rowSpacing = spacing;
        requestLayout();
    }

    /** Drops the tiles and any drag under way. */
    public void reset() {
        removeAllViews();
        dragged = -1;
    }

    public void setAdapter(DraggableGridAdapter adapter) {
        this.adapter = adapter;
        reset();
        // Child i shows adapter item i, an order that swapTiles keeps.
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    private int cellWidth() {
        // Example: width 400, no padding and spacing 8 give (400 - 3 * 8) / 4 = 94 pixels per
        // cell; integer division drops any remainder.
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * columnSpacing) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is set first because cellWidth reads getMeasuredWidth while the children are
        // being measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Every row takes the height of the tallest child.
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        // Rounds up: 5 tiles give (5 + 3) / 4 = 2 rows, and 0 tiles give 0 rows and no spacing.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + getPaddingBottom() + rows * rowHeight + Math.max(0, rows - 1) * rowSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (cellWidth() + columnSpacing);
            // Each row's offset uses the child's own height, so rows line up only when the tiles
            // are equally tall.
            int top = getPaddingTop() + (i / COLUMNS) * (child.getMeasuredHeight() + rowSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** The index of the tile under the point, or -1. */
    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the laid-out bounds, so a tile's drag translation does not move its hit area.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode every touch comes here instead of reaching the tiles, so the tiles stop
        // taking taps.
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on empty space gives -1, so the moves and the release that follow leave
                // every tile alone.
                dragged = indexAt(ev.getX(), ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    getChildAt(dragged).setTranslationX(ev.getX() - downX);
                    getChildAt(dragged).setTranslationY(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = indexAt(ev.getX(), ev.getY());
                if (dragged >= 0) {
                    View from = getChildAt(dragged);
                    // The dragged tile snaps back to its cell before any swap, so no translation
                    // carries over to its new place.
                    from.setTranslationX(0);
                    from.setTranslationY(0);
                    // Only a real release onto a different tile swaps; a cancel just drops the
                    // tile back.
                    if (target >= 0 && target != dragged && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        swapTiles(dragged, target);
                    }
                }
                dragged = -1;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Removes the later index first so that the earlier index still points at its view, then
     * inserts the two views crossed. Example: moving 5 onto 2 takes a = child 2 and b = child 5,
     * removes 5 and then 2, and adds b at 2 and a at 5.
     */
    private void swapTiles(int from, int to) {
        adapter.swap(from, to);
        View a = getChildAt(Math.min(from, to));
        View b = getChildAt(Math.max(from, to));
        removeViewAt(Math.max(from, to));
        removeViewAt(Math.min(from, to));
        addView(b, Math.min(from, to));
        addView(a, Math.max(from, to));
    }
}
