/*
 * Draws a rectangle outline and, while dragged, grows or shrinks its own DragLayer params by the
 * finger's travel from the down point, keeping its left and top where they are. On release
 * resizeWidget turns the frame size into cell spans, keeps the old spans if any covered cell holds
 * another view, writes the spans to both the widget's CellLayout params and its item tag, posts a
 * ResizedWidgetSaver to store the item, and takes the frame off the DragLayer.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A frame around a desktop widget: dragging it stretches its right and bottom edges, and on
 * release the widget takes the whole cells the frame covers, where they are free.
 */
final class ResizeFrame extends View {
    final View widget;
    private final CellLayout layout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private int startWidth;
    private int startHeight;

    ResizeFrame(Context context, View widget, CellLayout layout) {
        super(context);
        this.widget = widget;
        this.layout = layout;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x29, 0xB6, 0xF6));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the whole line falls inside the view.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the travel is measured apart from the frame's own
                // layout.
                downX = ev.getRawX();
                downY = ev.getRawY();
                startWidth = lp.width;
                startHeight = lp.height;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each side stays at least 1 px.
                lp.width = Math.max(1, startWidth + (int) (ev.getRawX() - downX));
                lp.height = Math.max(1, startHeight + (int) (ev.getRawY() - downY));
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                resizeWidget(lp.width, lp.height);
                break;
        }
        return true;
    }

    /** Gives the widget the span nearest to the frame's size that fits the grid and free cells. */
    private void resizeWidget(int width, int height) {
        CellLayout.LayoutParams cell = (CellLayout.LayoutParams) widget.getLayoutParams();
        // At least 1, so the divisions below cannot divide by zero.
        int cellWidth = Math.max(1, layout.getWidth() / layout.getCountX());
        int cellHeight = Math.max(1, layout.getHeight() / layout.getCountY());
        // Example: 1080 px over 4 columns is 270 per cell, and a 600 px frame rounds to 2, but at
        // cellX 3 only 4 - 3 = 1 column is left, so spanX is 1.
        int spanX = Math.max(1, Math.min(Math.round((float) width / cellWidth), layout.getCountX() - cell.cellX));
        int spanY = Math.max(1, Math.min(Math.round((float) height / cellHeight), layout.getCountY() - cell.cellY));
        for (int x = cell.cellX; x < cell.cellX + spanX; x++) {
            for (int y = cell.cellY; y < cell.cellY + spanY; y++) {
                View v = layout.getChildAt(x, y);
                // Any other view inside the new area restores both old spans, so the resize is all
                // or nothing.
                if (v != null && v != widget) {
                    spanX = cell.cellHSpan;
                    spanY = cell.cellVSpan;
                }
            }
        }
        cell.cellHSpan = spanX;
        cell.cellVSpan = spanY;
        LauncherItemInfo item = (LauncherItemInfo) widget.getTag();
        item.spanX = spanX;
        item.spanY = spanY;
        layout.requestLayout();
        DragLayer dragLayer = (DragLayer) getParent();
        // Posted, so the save runs after this touch event has been handled.
        dragLayer.post(new ResizedWidgetSaver(Workspace.launcher, item));
        dragLayer.removeResizeFrame();
    }
}
